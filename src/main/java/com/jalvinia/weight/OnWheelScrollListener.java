/*
 * Callbacks for the start and end of a WheelView scroll.
 */
package com.jalvinia.weight;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}
