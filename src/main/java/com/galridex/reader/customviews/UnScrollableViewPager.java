/*
 * A ViewPager with a pagingEnabled switch, on by default. When the switch is off, both touch hooks
 * return false, so the pager neither steals touches from its pages nor acts on drags.
 */
package com.galridex.reader.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
public class UnScrollableViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public UnScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves touch events with the child views, so taps inside a page
        // still work while swiping is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off the pager ignores drags itself; setCurrentItem still changes pages.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
