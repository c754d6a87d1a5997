/*
 * Acts as a ViewPager that catches the IllegalArgumentException its touch handling can throw, logs
 * it and reports the event as not handled instead of letting it propagate.
 */
package com.jalvinia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyImgShowViewPager extends ViewPager {

    public MyImgShowViewPager(Context context) {
        super(context);
    }

    public MyImgShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stays false when the superclass throws, so the event counts as not consumed.
        boolean isIntercept = false;
        try {
            isIntercept = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return isIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Same guard for interception: a thrown exception means the pager does not take over the
        // gesture.
        boolean isIntercept = false;
        try {
            isIntercept = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return isIntercept;
    }

}
