/*
 * A small replacement for the DotsIndicator library (com.make.dots.dotsindicator), written for this
 * project because no registry here serves it. A row of dots, one per page of the attached ViewPager,
 * with the current page's dot highlighted. getDataSetObserver() gives an observer to register on the
 * PagerAdapter so that the dots are rebuilt when the adapter's data changes.
 */
package com.make.dots.dotsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Rebuilds one oval dot per adapter page when a pager is set, when its adapter is swapped or when
 * the registered data observer fires, then colors the current page's dot; selecting a page only
 * recolors the dots. With no pager or no adapter the row is empty.
 */
public class DotsIndicator extends LinearLayout {

    private static final int DOT_SIZE_DP = 8;
    private static final int DOT_MARGIN_DP = 4;
    private static final int SELECTED_COLOR = 0xFF424242;
    private static final int UNSELECTED_COLOR = 0xFFBDBDBD;

    private ViewPager viewPager;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshDots();
        }

        @Override
        public void onInvalidated() {
            refreshDots();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener =
            (pager, oldAdapter, newAdapter) -> refreshDots();

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            viewPager.addOnAdapterChangeListener(adapterChangeListener);
        }
        refreshDots();
    }

    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    private void refreshDots() {
        removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(DOT_SIZE_DP * density);
        int margin = Math.round(DOT_MARGIN_DP * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        selectDot(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            ((GradientDrawable) dot.getBackground()).setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
            dot.setSelected(i == position);
        }
    }
}
