/*
 * Shows or hides the clear drawable in the right compound-drawable slot whenever the text changes,
 * and treats touches over that slot as taps on it.
 */
package com.welmera.yeexm.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welmera.yeexm.R;

/**
 * An EditText with a clear control: while it holds text, a drawable shows at its right end, and a
 * tap on that drawable empties the field. The layout's drawableRight is used as the control if it
 * sets one.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 of the left, top, right, bottom array is the right drawable.
		Drawable right = getCompoundDrawables()[2];
		mClearDrawable = right != null ? right : getResources().getDrawable(R.drawable.md_clear);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set once here.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateClearDrawable();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// TextView's constructor sets the text before mClearDrawable exists.
		if (mClearDrawable != null)
			updateClearDrawable();
	}

	private void updateClearDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = length() > 0 ? mClearDrawable : null;
		// Setting the drawables only when the state flips avoids a relayout on every keystroke.
		if (drawables[2] != right)
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null) {
			// The hit area runs from the control's left edge to the view's edge, padding included;
			// a width of 400, padding of 16 and a 48 px drawable give x from 336.
			int left = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
			if (event.getX() >= left) {
				// The whole gesture over the control is taken here; lifting the finger clears.
				if (event.getAction() == MotionEvent.ACTION_UP)
					setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
