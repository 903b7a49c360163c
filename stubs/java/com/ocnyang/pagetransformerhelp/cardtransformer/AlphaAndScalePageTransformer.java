/*
 * A small replacement for the PageTransformerHelp library (com.ocnyang.pagetransformerhelp), written for
 * this project because no registry here serves it. Pages shrink and fade as they move away from the
 * centre of the ViewPager: scale and alpha fall off linearly with |position| down to a floor.
 */
package com.ocnyang.pagetransformerhelp.cardtransformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AlphaAndScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        float alpha = 1f - (1f - MIN_ALPHA) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(alpha);
    }
}
