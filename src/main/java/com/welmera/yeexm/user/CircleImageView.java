/*
 * Narrows the parent's oval to a centred circle by overriding setOval; all the drawing stays in
 * RoundedImageView.
 */
package com.welmera.yeexm.user;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.welmera.yeexm.roundview.RoundedImageView;

/**
 * An ImageView that shows its image in a circle (centred, as wide as the smaller side); outside
 * the circle it draws nothing.
 */
public class CircleImageView extends RoundedImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void setOval(RectF oval, int w, int h) {
		float r = Math.min(w, h) / 2f;
		// A 200 by 120 view gives r = 60 and the oval (40, 0, 160, 120).
		oval.set(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r);
	}
}
