/*
 * Passes every size change of the layout to one OnResizeListener, which setOnResizeListener
 * replaces; with no listener set, nothing else happens.
 */
package com.welmera.yeexm.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when its size changes, e.g. when the soft keyboard
 * shrinks the chat page.
 */
public class ResizeLayout extends LinearLayout {
	private OnResizeListener mListener;

	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The new size comes first: a keyboard opening shows up as h smaller than oldh with w
		// unchanged.
		if (mListener != null)
			mListener.onResize(w, h, oldw, oldh);
	}
}
