/*
 * Bottom-anchored, full-width dialog with three rows (set remarks, change friend status, delete
 * friend) that passes each tap to a listener supplied by the caller and then closes itself.
 * Callers register listeners through the setOn methods and pass the user through setUser. onCreate
 * inflates the rows and wires their clicks, and onStart stretches the window to the display width.
 * The status row's label depends on the user's friend status and is written by whichever of
 * setUser or onCreate runs once both the user and the label view exist.
 */
package com.welmera.yeexm.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmera.yeexm.R;
import com.welmera.yeexm.util.FindmeUser;

public class UserLongPressDialog extends Dialog {
	private Context context;
	private Activity aty;
	private LinearLayout ll_setremarks;
	private View.OnClickListener remarkClickListener;
	private LinearLayout ll_setstatus;
	private View.OnClickListener setStatusClickListener;
	private LinearLayout ll_delfriend;
	private View.OnClickListener delFriendClickListener;
	private TextView tv_setstatus;
	private FindmeUser user;
	/**
	 * Kept from onCreate so onStart can resize the same window; the Dialog lifecycle runs onCreate
	 * before onStart on the first show.
	 */
	private Window window;

	public UserLongPressDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
		this.context = context;
	}

	public UserLongPressDialog(Context context, int defStyle) {
		super(context, defStyle);
		this.context = context;
	}

	/**
	 * All constructors set context, which the status text relies on; onStart sizes the window by
	 * the display that context shows on.
	 */
	public UserLongPressDialog(Context context, Activity aty) {
		super(context, R.style.new_task_dialog_style);
		this.context = context;
		this.aty = aty;
	}

	public void setUser(FindmeUser user) {
		this.user = user;
		// Status 0 shows the set-as-private label and 1 the set-as-public label; any other value
		// leaves the label text unchanged.
		int status = user.getFriendStatus();
		if(tv_setstatus!=null){
			//把dialog里面的控件都设置完毕了，调用这个方法才有意义
			if(status==0){
				this.tv_setstatus.setText(context.getString(R.string.set_as_private_friend));
			}else if(status==1){
				this.tv_setstatus.setText(context.getString(R.string.set_as_public_friend));
			}
		}
	}
	//设置点击事件，外部通过setOn方法传入监听器，onclick在这个类里内部调用
	public void setOnSetRemarksClickListener(
			View.OnClickListener remarkClickListener) {
		// Listeners may be set before or after the dialog is created, because the click handlers
		// read these fields at tap time; a null listener means the row only dismisses.
		this.remarkClickListener = remarkClickListener;
	}

	public void setOnSetStatusClickListener(
			View.OnClickListener setStatusClickListener) {
		this.setStatusClickListener = setStatusClickListener;
	}

	public void setOnDelFriendClickListener(
			View.OnClickListener delFriendClickListener) {
		this.delFriendClickListener = delFriendClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_userlongpressdialog);
		window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		ll_setremarks = (LinearLayout) findViewById(R.id.ll_setremarks);
		ll_setremarks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (remarkClickListener != null) {
					remarkClickListener.onClick(v);
				}
				// Dismiss happens after the caller's listener returns, and it happens even when no
				// listener is set.
				UserLongPressDialog.this.dismiss();
			}
		});
		
		ll_setstatus = (LinearLayout) findViewById(R.id.ll_setstatus);
		ll_setstatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (setStatusClickListener != null) {
					setStatusClickListener.onClick(v);
				}
				UserLongPressDialog.this.dismiss();
			}
		});
		tv_setstatus=(TextView) findViewById(R.id.tv_setstatus);
		// Covers setUser being called before the dialog was first shown, when tv_setstatus was
		// still null and setUser skipped the label.
		if(user != null){
			int status = user.getFriendStatus();
			if(status==0){
				this.tv_setstatus.setText(context.getString(R.string.set_as_private_friend));
			}else if(status==1){
				this.tv_setstatus.setText(context.getString(R.string.set_as_public_friend));
			}
		}
		ll_delfriend = (LinearLayout) findViewById(R.id.ll_delfriend);
		ll_delfriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (delFriendClickListener != null) {
					delFriendClickListener.onClick(v);
				}
				UserLongPressDialog.this.dismiss();

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		WindowManager.LayoutParams layoutparams = window.getAttributes();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		// Only the width changes, to the full pixel width of the default display, e.g. 1080 on a
		// 1080x1920 screen; the height stays as the layout gives it.
		layoutparams.width = displayMetrics.widthPixels;
		window.setAttributes(layoutparams);
	}

}
