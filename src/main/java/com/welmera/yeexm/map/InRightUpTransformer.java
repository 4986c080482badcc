package com.welmera.yeexm.map;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Both neighbouring pages slide up and fade in step with |position|. At 0.25, the page is shifted
 * up a quarter of its height with alpha 0.75.
 */
public class InRightUpTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        final float height = view.getHeight();
        // Pages outside [-1, 1] are reset so a recycled page is not left faded or shifted.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(1);
            view.setTranslationY(0);
        } else if (position <= 0) // [-1,0]
        {
            // Move up and fade out
            view.setTranslationY(height * position);
            view.setAlpha(1 + position);
        } else if (position <= 1) // (0,1]
        {
            view.setTranslationY(view.getHeight() * (-position));
            view.setAlpha(1 - position);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setTranslationY(0);
            view.setAlpha(1);
        }

    }
}
