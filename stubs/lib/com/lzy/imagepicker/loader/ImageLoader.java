// Stand-in for lzy image picker's ImageLoader (com.lzy.imagepicker.loader): how the picker's grid
// loads a local picture into an ImageView; the app gives one (torrinex.GlideImageLoader).
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
