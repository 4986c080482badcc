/*
 * Draws the image through an offscreen bitmap: ImageView's own drawing goes into mBitmap, which
 * then serves as a shader to fill an oval on the real canvas. setOval chooses that oval, and
 * subclasses override it to change the shape.
 */
package com.welmera.yeexm.roundview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image in the oval that fills the view (a circle when the view is
 * square). The corners stay transparent, so a marker icon drawn from it keeps the map visible
 * there.
 */
public class RoundedImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private Bitmap mBitmap;
	private Canvas mBitmapCanvas;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w <= 0 || h <= 0)
			return;
		// The bitmap is remade only when the view's size changes, not on every frame.
		if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mBitmap);
		}
		// The image is drawn as ImageView would (scale type, padding), then cut to the oval.
		mBitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(mBitmapCanvas);
		// The bitmap is the same size as the view, so shader and view coordinates agree and the
		// oval shows the pixels beneath it.
		mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		setOval(mOval, w, h);
		canvas.drawOval(mOval, mPaint);
	}

	/** The oval that the image is cut to: here the whole view. */
	protected void setOval(RectF oval, int w, int h) {
		oval.set(0, 0, w, h);
	}
}
