/*
 * Forces one scroll duration on a ViewPager. Both startScroll overloads drop the caller's duration
 * in favour of mScrollDuration, and initViewPagerScroll swaps this object into the pager by
 * reflection. After that, setScrollDuration changes the timing of every later page change.
 */
package com.welmera.yeexm.map;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A Scroller that runs every scroll over one fixed time. initViewPagerScroll puts it in place of
 * the ViewPager's own (the private field mScroller), so setCurrentItem animates over that time.
 */
public class ViewPagerScroller extends Scroller {
	private int mScrollDuration = 250;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	/** @param duration milliseconds */
	public void setScrollDuration(int duration) {
		mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration ViewPager works out from the distance is ignored.
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	/**
	 * If the field cannot be set, the pager keeps its own scroller and timing.
	 */
	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			// Looked up on ViewPager itself: the pager passed in is usually a subclass.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			Log.e("ViewPagerScroller", "mScroller not set: " + e);
		}
	}
}
