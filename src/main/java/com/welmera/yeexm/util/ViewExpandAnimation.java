/*
 * Slides a view open or closed by animating its LinearLayout bottom margin between minus its
 * height and 0. The constructor applies the start margin at once, and applyTransformation then
 * interpolates it each frame and hides the view once a close ends. The view's layout params must
 * be LinearLayout.LayoutParams, or the cast throws ClassCastException.
 */
package com.welmera.yeexm.util;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/*
 * 動畫物件繼承Animation class
 */
public class ViewExpandAnimation extends Animation
{
	
	/**
	 * Default duration in milliseconds, the unit that setDuration takes.
	 */
	public static final int def_Animation = 500;
	private View mAnimationView = null;
	private LinearLayout.LayoutParams mViewLayoutParams = null;
	private int mStart = 0;
	private int mEnd = 0;

	public ViewExpandAnimation(View view){
		animationSettings(view, def_Animation, false);
	}

	public ViewExpandAnimation(View view, int animationTime){
		animationSettings(view, animationTime, false);
	}

	/*
	 * view : footer
	 * animationTime : 執行時間
	 * openMode : 打開 true, 關閉 false
	 */
	public ViewExpandAnimation(View view, int animationTime, boolean openMode){
		
		animationSettings(view, animationTime, openMode);
	}

	private void animationSettings(View view, int animationTime, boolean openMode){

		setDuration(animationTime);
		mAnimationView = view;
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		// Opening runs from minus the height to 0. A height of 0 means the view has not been laid
		// out yet, so it is measured with unspecified specs to get its natural size; a measured
		// 120 animates from -120 to 0.
		if(openMode){
			mStart = 0 - (view.getHeight());
			mEnd = 0;
			view.setVisibility(View.VISIBLE);
			if(mStart == 0){
				int parentwidth = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
				int parentheight = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
				view.measure(parentwidth, parentheight);
				mStart = 0 - (view.getMeasuredHeight());

				Log.e("test", "footer.getMeasuredHeight() = " + view.getMeasuredHeight());
			}
		}
		else{
			// Closing runs from 0 to minus the height: with a height of 120, the margin is -60
			// halfway through.
			mStart = 0;
			mEnd = 0 - (view.getHeight());
		}

		Log.e("test", "mStart = " + mStart + " mEnd = " + mEnd);

		// Placing the view at its start margin before the first frame avoids showing it at its old
		// position.
		mViewLayoutParams.bottomMargin = mStart;
		mAnimationView.requestLayout();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t){
		super.applyTransformation(interpolatedTime, t);

		int val = mStart + (int)((mEnd - (mStart)) * interpolatedTime);


		Log.e("test", "@@@@interpolatedTime = " + interpolatedTime + "  val = " + val + " mStart = " + mStart + " mEnd = " + mEnd);
		// Frames before the end take the linear value truncated to an int. The last frame sets
		// mEnd exactly, and only a close, where mEnd is non-zero, makes the view GONE; closing a
		// view of height 0 leaves it visible.
		if (interpolatedTime < 1.0f) {
			
			mViewLayoutParams.bottomMargin = mStart + (int)((mEnd - (mStart)) * interpolatedTime);
			mAnimationView.requestLayout();
		} 
		else {

			mViewLayoutParams.bottomMargin = mEnd;
			mAnimationView.requestLayout();

			if(mEnd != 0){

				mAnimationView.setVisibility(View.GONE);
			}
		}
	}
}
