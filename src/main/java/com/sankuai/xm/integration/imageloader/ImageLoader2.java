package com.sankuai.xm.integration.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sankuai.xm.integration.imageloader.shape.RoundCornerShape;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture by its address into an image view: the placeholder first, then the picture
 * (cut to the shape) once it came, or the error picture when it could not be had.
 */
public class ImageLoader2 {

    public static Request load(String url) {
        return new Request(url);
    }

    public static Request load(android.net.Uri uri) {
        return new Request(uri == null ? null : uri.toString());
    }

    public static class Request {
        private final String url;
        private int loadMode;
        private RoundCornerShape shape;
        private int placeholder;
        private int error;
        private int size;
        private int sizeType;

        Request(String url) {
            this.url = url;
        }

        /** How the picture is fetched (kept for the app's loader; this one always fetches it). */
        public Request loadMode(int loadMode) {
            this.loadMode = loadMode;
            return this;
        }

        /** The largest edge the picture is scaled down to; 0 keeps it as it comes. */
        public Request size(int size) {
            this.size = size;
            return this;
        }

        /** Which of the app loader's preset sizes is asked for (kept for it; this one loads by size()). */
        public Request sizeType(int sizeType) {
            this.sizeType = sizeType;
            return this;
        }

        public Request shape(RoundCornerShape shape) {
            this.shape = shape;
            return this;
        }

        /** A shape by its kind: 1 round (the corners rounded as far as the picture allows). */
        public Request shape(int kind) {
            this.shape = kind == 1 ? new RoundCornerShape(Float.MAX_VALUE) : null;
            return this;
        }

        public Request placeholder(int resId) {
            this.placeholder = resId;
            return this;
        }

        public Request error(int resId) {
            this.error = resId;
            return this;
        }

        public void into(View view) {
            if (!(view instanceof ImageView)) {
                return;
            }
            final ImageView image = (ImageView) view;
            if (placeholder != 0) {
                image.setImageResource(placeholder);
            }
            image.setTag(url);
            if (TextUtils.isEmpty(url)) {
                if (error != 0) {
                    image.setImageResource(error);
                }
                return;
            }
            ThreadPoolScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                        int edge = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
                        if (size > 0 && edge > size) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / edge,
                                    bitmap.getHeight() * size / edge, true);
                        }
                        if (bitmap != null && shape != null) {
                            bitmap = shape.apply(bitmap);
                        }
                    } catch (Exception e) {
                        bitmap = null;
                    }
                    final Bitmap result = bitmap;
                    ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!url.equals(image.getTag())) {
                                return;
                            }
                            if (result != null) {
                                image.setImageBitmap(result);
                            } else if (error != 0) {
                                image.setImageResource(error);
                            }
                        }
                    });
                }
            });
        }
    }
}
