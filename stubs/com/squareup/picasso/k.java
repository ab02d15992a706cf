package com.squareup.picasso;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stands in for the image drawable of the maker's Picasso build (not served; Picasso 2.5.2 hands
 * its targets a Bitmap): the loaded bitmap as a drawable.
 */
public class k extends BitmapDrawable {
    public k(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
