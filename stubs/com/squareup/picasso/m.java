package com.squareup.picasso;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Stands in for the drawable target of the maker's Picasso build (not served): a Picasso 2.5.2
 * Target that hands its subclass the loaded image as a drawable (k), or the failure.
 */
public abstract class m implements Target {

    public abstract void onResourceReady(k resource, Picasso.LoadedFrom from);

    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        onResourceReady(new k(Resources.getSystem(), bitmap), from);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        onLoadFailed(null, errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
