/*
 * Makes a WebView that is torn down exactly once, whether it leaves its window or destroy() is
 * called, and that clears the config callback through OtherUtil as it goes.
 */
package com.welmera.yeexm.util;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * A WebView that does not keep its Activity alive: it is built on the application context, and it
 * destroys itself once it leaves the window (the activity that shows it never calls destroy()).
 */
public class NonLeakingWebView extends WebView {
	private boolean mDestroyed = false;

	public NonLeakingWebView(Context context) {
		super(context.getApplicationContext());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The parent is still walking its children here, so the view is not removed from it.
		release();
	}

	@Override
	public void destroy() {
		ViewParent parent = getParent();
		if (parent instanceof ViewGroup)
			((ViewGroup) parent).removeView(this);
		release();
	}

	private void release() {
		// When the view is attached, removeView in destroy() detaches it, which runs release()
		// first; this flag makes the second call do nothing.
		if (mDestroyed)
			return;
		mDestroyed = true;
		stopLoading();
		removeAllViews();
		super.destroy();
		OtherUtil.setConfigCallback(null);
	}
}
