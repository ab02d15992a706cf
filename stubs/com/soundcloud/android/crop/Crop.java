package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the crop screen library (android-crop as the app's fork calls it): builds the
 * crop request and hands it to the device's crop screen (the system crop action), answering to
 * REQUEST_CROP.
 */
public class Crop {
    public static final int REQUEST_CROP = 6709;

    private final Intent intent = new Intent("com.android.camera.action.CROP");

    private Crop(Uri source, Uri destination) {
        intent.setDataAndType(source, "image/*");
        intent.putExtra("output", destination);
        intent.putExtra("crop", "true");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop withAspect(int x, int y) {
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);
        return this;
    }

    /** The smallest width the crop may have. */
    public Crop a(int minWidth) {
        intent.putExtra("min_width", minWidth);
        return this;
    }

    /** A hint shown on the crop screen. */
    public Crop a(String tips) {
        intent.putExtra("tips", tips);
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
