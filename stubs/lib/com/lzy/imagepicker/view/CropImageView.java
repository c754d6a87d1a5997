// Stand-in for lzy image picker's CropImageView (com.lzy.imagepicker.view): only its crop-frame Style
// is used by the app; ImageGridActivity does the cropping.
package com.lzy.imagepicker.view;

/**
 * This is not a view here. The library's CropImageView is an ImageView subclass with a movable
 * crop frame.
 */
public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
