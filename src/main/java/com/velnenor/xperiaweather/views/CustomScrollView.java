/*
 * Touch scrolling stays off until setScrollEnabled(true) is called. While it is off, the view
 * never intercepts touches, so child views receive every gesture. Calls to scrollTo are always
 * ignored, whatever the flag says.
 */
package com.velnenor.xperiaweather.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A version of ScrollView whose touch interception can be switched on or off
 * and which ignores programmatic scrolling.
 */

public class CustomScrollView extends ScrollView {
    /**
     * Starts as false, so a newly created view passes all touches to its children until it is
     * enabled.
     */
    private boolean mScrollEnabled = false;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Used to turn interception of touch events for scrolling off or on.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only when the flag is on does ScrollView's own drag detection get the chance to claim a
        // gesture away from the children.
        if (mScrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    /**
     * Programmatic scrolling is turned off in this scroll view.
     */
    @Override
    public void scrollTo(int x, int y) {
        // don't scroll
    }
}
