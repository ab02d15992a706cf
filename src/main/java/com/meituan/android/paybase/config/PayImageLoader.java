/*
 * Collects one picture request through chained setters that each return the same loader, and does
 * nothing until into runs. into shows the placeholder first, then decodes a file path or else a
 * resource id with the chosen config. It shrinks the decoded picture when a size was given and
 * sets it on the view, then applies the scale type and the pivot.
 */
package com.meituan.android.paybase.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * The pay base's picture loading, one request at a time: a drawable resource or a file, decoded
 * in a bitmap config and shrunk to a size (centerInside keeps its aspect in the view), or only a
 * placeholder, turned about a centre.
 */
public class PayImageLoader {

    private int resId;
    private String path;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;
    private int width;
    private int height;
    private boolean centerInside;
    private int placeholder;
    /**
     * -1 marks no centre; setCenter with any negative coordinate likewise leaves the view's pivot
     * alone.
     */
    private float centerX = -1;
    private float centerY = -1;

    public PayImageLoader load(int resId) {
        this.resId = resId;
        return this;
    }

    public PayImageLoader load(String path) {
        this.path = path;
        return this;
    }

    public PayImageLoader bitmapConfig(Bitmap.Config config) {
        this.config = config;
        return this;
    }

    public PayImageLoader resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public PayImageLoader centerInside() {
        this.centerInside = true;
        return this;
    }

    public PayImageLoader setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public PayImageLoader setCenter(float x, float y) {
        this.centerX = x;
        this.centerY = y;
        return this;
    }

    public void into(ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        Bitmap bitmap = null;
        // A path wins over a resource id when both were loaded; with neither, or when decoding
        // fails, the placeholder (if any) stays on the view.
        if (path != null) {
            bitmap = BitmapFactory.decodeFile(path, options);
        } else if (resId != 0) {
            bitmap = BitmapFactory.decodeResource(view.getResources(), resId, options);
        }
        if (bitmap != null) {
            // Rescaling runs only when both target sides are positive and the decoded size differs
            // from them.
            if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                int targetWidth = width;
                int targetHeight = height;
                if (centerInside) {
                    // The smaller ratio keeps the whole picture inside the box: 400x200 into
                    // 100x100 gives min(0.25, 0.5) = 0.25, so 100x50; without centerInside it is
                    // stretched to 100x100. Each side stays at least 1 pixel.
                    float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    targetWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
                    targetHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            }
            view.setImageBitmap(bitmap);
        }
        if (centerInside) {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if (centerX >= 0 && centerY >= 0) {
            view.setPivotX(centerX);
            view.setPivotY(centerY);
        }
    }
}
