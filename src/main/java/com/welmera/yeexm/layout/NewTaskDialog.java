/*
 * A dialog pinned to the bottom of the screen with two tappable rows. Each tap is forwarded to a
 * caller-supplied listener, and the dialog then closes. Listeners and the enabled state of the
 * "together" row may be set before the dialog is shown. onCreate builds the views and applies any
 * stored disabled state, and onStart widens the window to the screen width. onStart reads aty,
 * which only the (Context, Activity) constructor sets.
 */
package com.welmera.yeexm.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welmera.yeexm.R;

public class NewTaskDialog extends Dialog {
	private Window window;
	public LinearLayout ll_cometome, ll_together;
	/**
	 * Holds the together row's wanted enabled state, starting true, for the time before onCreate
	 * has made the views.
	 */
	private boolean enalbe = true;
	private OnComeToMeButtonPressListener onComeToMeButtonPressListener = null;
	private OnTogetherButtonPressListener onTogetherButtonPressListener = null;
	private Context context;
	private Activity aty;

	public interface OnComeToMeButtonPressListener {
		void onClick(View v);
	}

	public interface OnTogetherButtonPressListener {
		void onClick(View v);
	}

	public NewTaskDialog(Context context, boolean flag, OnCancelListener listener) {
		super(context, flag, listener);
	}

	public NewTaskDialog(Context context, int themeResID) {
		super(context, themeResID);
	}

	public NewTaskDialog(Context context, Activity aty) {
		super(context, R.style.new_task_dialog_style);
		this.context = context;
		this.aty = aty;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_newtaskdialog);
		window = getWindow();
		window.setGravity(Gravity.BOTTOM);

		ll_cometome = (LinearLayout) findViewById(R.id.ll_resend);
		ll_cometome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, a tap calls nothing and leaves the dialog open; with one
				// set, it is called before dismiss.
				if (onComeToMeButtonPressListener != null) {
					onComeToMeButtonPressListener.onClick(v);
					dismiss();
				}
			}
		});

		ll_together = (LinearLayout) findViewById(R.id.ll_delete);
		// A setTogetherEnable(false) made before the first show only stored the flag, because the
		// row did not exist yet; it takes effect here.
		if (!enalbe) {
			ll_together.setEnabled(enalbe);
		}
		ll_together.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTogetherButtonPressListener != null) {
					onTogetherButtonPressListener.onClick(v);
					dismiss();
				}
			}
		});
	}

	/**
	 * Works at any time: it applies to the row at once if the row exists, and always records the
	 * value for onCreate.
	 */
	public void setTogetherEnable(boolean isEnable) {
		if (ll_together != null) {
			ll_together.setEnabled(isEnable);
		}
		enalbe = isEnable;
	}

	public void setOnComeToMeButtonPressListener(
			OnComeToMeButtonPressListener onComeToMeButtonPressListener) {
		this.onComeToMeButtonPressListener = onComeToMeButtonPressListener;
	}

	public void setOnTogetherButtonPressListener(
			OnTogetherButtonPressListener onTogetherButtonPressListener) {
		this.onTogetherButtonPressListener = onTogetherButtonPressListener;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Stretches the window to the full pixel width of the Activity's default display, e.g.
		// 1080 on a 1080×1920 screen, and leaves the height as the layout gives it.
		WindowManager.LayoutParams layoutparams = window.getAttributes();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		aty.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		layoutparams.width = displayMetrics.widthPixels;
		window.setAttributes(layoutparams);
	}
}
