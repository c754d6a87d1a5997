/*
 * A callback for when a WheelView's value moves from oldValue to newValue.
 */
package com.jalvinia.weight;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
