/*
 * Gates both touch interception and touch handling on one flag. When disabled, the pager neither
 * takes drags from its children nor scrolls itself.
 */
package com.banking.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned on or off with setPagingEnabled().
 * Paging is enabled by default.
 */
public class DIViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public DIViewPager(Context context) {
        super(context);
    }

    public DIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits when disabled: the ViewPager method is not called and false is returned,
        // so events go on to the children.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
