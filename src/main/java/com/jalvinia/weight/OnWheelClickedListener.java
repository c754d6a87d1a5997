/*
 * A callback for when the item at itemIndex on a WheelView is clicked.
 */
package com.jalvinia.weight;

public interface OnWheelClickedListener {

     void onItemClicked(WheelView wheel, int itemIndex);
}
