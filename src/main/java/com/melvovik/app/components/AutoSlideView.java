/*
 * A ViewPager that, once startScroll is called, moves to the next page every 4000 ms and wraps
 * from the last page to the first until stopScroll is called.
 */
package com.melvovik.app.components;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * 自动轮播的ViewPager
 */
public class AutoSlideView extends ViewPager {
    private static final int INTERVAL = 4000;

    private final Runnable mSlide = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps around: with 3 pages, page 2 goes to page 0. The runnable then
            // reposts itself for the next step.
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            postDelayed(this, INTERVAL);
        }
    };

    public AutoSlideView(Context context) {
        super(context);
    }

    public void startScroll() {
        // Removing first keeps repeated start calls from queuing two loops.
        removeCallbacks(mSlide);
        postDelayed(mSlide, INTERVAL);
    }

    public void stopScroll() {
        removeCallbacks(mSlide);
    }
}
