/*
 * Contract for drawing the image at a file path into an ImageView at a target pixel size.
 */
package com.dianping.bizcomponent.photoselect.datasource;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader2 {
    void display(Activity activity, String path, ImageView imageView, int width, int height);
}
