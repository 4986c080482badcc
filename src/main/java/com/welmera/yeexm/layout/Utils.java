/*
 * Static helpers that convert dp to pixels and find a view's offset relative to the activity's
 * content view.
 */
package com.welmera.yeexm.layout;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utils {
	
	/**
	 * 将dp转化成px
	 * @param dp
	 * @param resources
	 * @return
	 */
	public static int dpToPx(float dp, Resources resources) {

		// Truncates rather than rounds: 10dp at density 1.5 gives 15, but 1dp at density 0.75
		// gives 0.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				resources.getDisplayMetrics());

		return (int) px;
	}
	
    /**
     * 获取相对顶部高度
     * @param myView
     * @return
     */
	public static int getRelativeTop(View myView) {
		// Sums getTop up the parent chain, including the content view's own top; e.g. a view at 20
		// inside a parent at 100 sitting in content at 0 gives 120.
		if (myView.getId() == android.R.id.content)
			return myView.getTop();
		else
			return myView.getTop()
					+ getRelativeTop((View) myView.getParent());
	}
   
	/**
	 * 获取相对左方高度
	 * @param myView
	 * @return
	 */
	public static int getRelativeLeft(View myView) {
		if (myView.getId() == android.R.id.content)
			return myView.getLeft();
		else
			return myView.getLeft()
					+ getRelativeLeft((View) myView.getParent());

	}
}
