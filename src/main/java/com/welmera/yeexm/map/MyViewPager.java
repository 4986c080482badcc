/*
 * A ViewPager subclass that adds no behaviour and only passes construction through.
 */
package com.welmera.yeexm.map;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the task screen (map and chat) and of the friend list, declared in their layouts.
 * It pages as ViewPager does; ViewPagerScroller sets its page animation time.
 */
public class MyViewPager extends ViewPager {

	/**
	 * Layout inflation uses this two-argument constructor.
	 */
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
