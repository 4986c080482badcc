/*
 * The constructor inflates one layout and keeps references to its parts, which the public setters
 * fill and reveal. setContentView replaces only the children of the content frame, while setView
 * empties the root itself; detach first frees a view from any earlier parent. Both buttons go
 * through setButton, which installs the given listener or a plain dismiss and shows the button
 * bar.
 */
package com.welmera.yeexm.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmera.yeexm.R;

/**
 * The app's dialog: a title, a content area that holds the message or a view of the caller's, and
 * a negative and a positive button. Every part stays hidden until it is set, and the setters may
 * be called before or after show(). The buttons do not close the dialog themselves: their
 * listeners call dismiss(), which runs the OnDismissListener.
 */
public class MaterialDialog extends Dialog {
	private LinearLayout mRoot;
	private TextView mTitleView;
	private FrameLayout mContentFrame;
	private View mMessageScroll;
	private TextView mMessageView;
	private LinearLayout mButtonBar;
	private Button mPositiveButton;
	private Button mNegativeButton;

	public MaterialDialog(Context context) {
		this(context, true);
	}

	/**
	 * @param canceledOnTouchOutside false keeps the dialog open when the user touches outside it
	 */
	public MaterialDialog(Context context, boolean canceledOnTouchOutside) {
		super(context);
		// A window feature must be requested before content is set, so this comes ahead of
		// super.setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRoot = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.md_dialog, null);
		mTitleView = (TextView) mRoot.findViewById(R.id.md_title);
		mContentFrame = (FrameLayout) mRoot.findViewById(R.id.md_content);
		mMessageScroll = mRoot.findViewById(R.id.md_message_scroll);
		mMessageView = (TextView) mRoot.findViewById(R.id.md_message);
		mButtonBar = (LinearLayout) mRoot.findViewById(R.id.md_buttons);
		mPositiveButton = (Button) mRoot.findViewById(R.id.md_positive);
		mNegativeButton = (Button) mRoot.findViewById(R.id.md_negative);
		// super is called because this class's own setContentView(View) only fills the content
		// frame.
		super.setContentView(mRoot);
		// The rounded white background is the root's own, so the window itself is left clear.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The one-argument constructor passes true.
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	/** Also serves setTitle(int), which Dialog turns into this call. */
	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
		// A null or empty title hides the title view, so no blank band is left above the content.
		mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setTitleColor(int color) {
		mTitleView.setTextColor(color);
	}

	public void setMessage(CharSequence message) {
		mMessageView.setText(message);
		mMessageScroll.setVisibility(View.VISIBLE);
	}

	public void setMessageColor(int color) {
		mMessageView.setTextColor(color);
	}

	/**
	 * Puts the view in the content area in place of the message (or of the view set before);
	 * the title and the buttons stay.
	 */
	@Override
	public void setContentView(View view) {
		// ViewGroup.addView throws IllegalStateException for a view that already has a parent, so
		// the view is detached first.
		detach(view);
		mContentFrame.removeAllViews();
		mContentFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Makes the view the whole dialog: no title, message or buttons. The view brings its own
	 * buttons.
	 */
	public void setView(View view) {
		detach(view);
		// The title, content frame and button bar are removed as well, so later setTitle,
		// setMessage or button calls change views that are no longer shown.
		mRoot.removeAllViews();
		mRoot.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		setButton(mPositiveButton, text, listener);
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		// The resource text is looked up through the dialog's context.
		setButton(mPositiveButton, getContext().getText(resId), listener);
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		setButton(mNegativeButton, text, listener);
	}

	public void setNegativeButton(int resId, View.OnClickListener listener) {
		setButton(mNegativeButton, getContext().getText(resId), listener);
	}

	public void setPositiveButtonTextColor(int color) {
		mPositiveButton.setTextColor(color);
	}

	public void setNegativeButtonTextColor(int color) {
		mNegativeButton.setTextColor(color);
	}

	private void setButton(Button button, CharSequence text, View.OnClickListener listener) {
		button.setText(text);
		if (listener != null) {
			button.setOnClickListener(listener);
		} else {
			// A button given no listener just closes the dialog.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		// Setting one button shows the bar and that button; the other button stays hidden until it
		// is set.
		button.setVisibility(View.VISIBLE);
		mButtonBar.setVisibility(View.VISIBLE);
	}

	/** A view can have one parent only, so it is taken from the one it has. */
	private static void detach(View view) {
		// A view that was never added anywhere has a null parent and is left as it is.
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}
}
