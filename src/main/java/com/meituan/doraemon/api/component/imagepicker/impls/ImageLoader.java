/*
 * Loads an image into one ImageView through Glide, holding the view only weakly. A static with
 * method wraps the context, the view, a Glide RequestManager and an optional listener. Each load
 * call then builds one request: it attaches the caller's listener or the shared default, sets a
 * placeholder and error image, adds an optional rounded-corner transform and a size override, and
 * starts it into the view. The default listener clears an image tag on failure, and the inner
 * transform centre-crops to the target aspect ratio before rounding the corners.
 */
package com.meituan.doraemon.api.component.imagepicker.impls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

public class ImageLoader {

    /**
     * Shared by every instance whose caller passed no listener; built once in the static block.
     */
    private static GlideListener gListener;
    private Context mContext;
    /**
     * Weak so that a pending loader does not keep the view reachable; each load returns early once
     * it has been cleared.
     */
    private WeakReference<ImageView> mImageViewRef;
    private RequestManager mRequestManager;
    /**
     * Corner radius in dp; the rounded transform is added only when it is above zero.
     */
    private int mRoundRectRadius = 0;
    /**
     * When null, gListener is attached instead.
     */
    private RequestListener listener;

    static {
        b.a("c0303ed9af5b116744f71d6a1cdfcdd8");
        gListener = new GlideListener();
    }

    private ImageLoader(Context mContext, ImageView mImageViewRef, RequestManager mRequestManager) {
        this.mContext = mContext;
        this.mRequestManager = mRequestManager;
        this.mImageViewRef = new WeakReference<>(mImageViewRef);
    }

    private ImageLoader(Context mContext, ImageView mImageViewRef, RequestManager mRequestManager, RequestListener listener) {
        this.mContext = mContext;
        this.mRequestManager = mRequestManager;
        this.mImageViewRef = new WeakReference<>(mImageViewRef);
        this.listener = listener;
    }

    /**
     * Glide.with is called here, when the loader is created, not at load time.
     */
    public static ImageLoader with(Context context,
                                   ImageView imageView) {
        return new ImageLoader(context, imageView, Glide.with(context));
    }

    public static ImageLoader with(Context context,
                                   ImageView imageView,
                                   RequestListener glideListener) {
        return new ImageLoader(context, imageView, Glide.with(context), glideListener);
    }

    /**
     * A defaultId of 0 means no placeholder or error image. The size override applies only when
     * both sizes are positive, so 0 or negative values let Glide size the image from the view.
     */
    public void load(Uri uri, int defaultId, int outWidth, int outHeight) {
        ImageView imageViewRef = mImageViewRef.get();
        if (imageViewRef == null || mRequestManager == null) {
            return;
        }
        DrawableRequestBuilder request = mRequestManager.load(uri);
        request.listener(listener == null ? gListener : listener);
        if (defaultId != 0) {
            request.placeholder(defaultId).error(defaultId);
        }
        if (mRoundRectRadius > 0) {
            request.transform(new BitmapTransformation[]{new GlideRoundTransform(mContext, mRoundRectRadius)});
        }
        if (outWidth > 0 && outHeight > 0) {
            request.override(outWidth, outHeight);
        }
        // Shows the result without Glide's default fade-in; the String overload keeps the fade-in.
        request.dontAnimate();
        request.into(imageViewRef);
    }

    /**
     * Takes the override size from the view's layout params rather than from arguments.
     */
    public void load(String path, int defaultId) {
        ImageView imageViewRef = mImageViewRef.get();
        if (imageViewRef == null || mRequestManager == null) {
            return;
        }
        ViewGroup.LayoutParams lp = imageViewRef.getLayoutParams();
        // An empty path is given to Glide as a null model rather than as an empty string.
        DrawableRequestBuilder request = mRequestManager.load(TextUtils.isEmpty(path) ? null : path);
        request.listener(listener == null ? gListener : listener);
        if (defaultId != 0) {
            request.placeholder(defaultId).error(defaultId);
        }
        if (mRoundRectRadius > 0) {
            request.transform(new BitmapTransformation[]{new GlideRoundTransform(mContext, mRoundRectRadius)});
        }
        // MATCH_PARENT and WRAP_CONTENT are negative, so only fixed pixel sizes reach override.
        if (lp != null && lp.width > 0 && lp.height > 0) {
            request.override(lp.width, lp.height);
        }
        request.into(imageViewRef);
    }

    /**
     * Default listener: on failure, it clears the image-load tag on the target ImageView if one
     * was set.
     */
    private static class GlideListener implements RequestListener {
        @Override
        public boolean onException(Exception exception, Object model, Target requestTarget, boolean isFirstResource) {
            if (requestTarget instanceof ViewTarget) {
                ViewTarget target = (ViewTarget) requestTarget;
                if (target.getView() instanceof ImageView
                        && ((ImageView) target.getView()).getTag(com.dianping.dppos.R.id.id_image_load_image_tag) != null) {
                    ((ImageView) target.getView()).setTag(com.dianping.dppos.R.id.id_image_load_image_tag, "");
                }
            }
            // Returning false leaves Glide to apply the error drawable itself.
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target requestTarget, boolean isFromMemoryCache, boolean isFirstResource) {
            // Returning false lets Glide set the loaded resource on the target as usual.
            return false;
        }
    }

    /**
     * Centre-crops the decoded bitmap to the requested output ratio, then draws it through a
     * shader into a rounded rectangle of the same size.
     */
    private class GlideRoundTransform extends BitmapTransformation {
        private float radius;

        /**
         * The dp radius is scaled by the system display density; for example, 8 dp at density 2.0
         * gives a 16 px radius.
         */
        public GlideRoundTransform(Context context, int dp) {
            super(context);
            float density = Resources.getSystem().getDisplayMetrics().density;
            this.radius = (float) dp * density;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap orign = null;
            try {
                orign = ClipBitmap(toTransform, outWidth, outHeight);
            } catch (Throwable throwable) {
                Log.e("","",throwable);
            }
            return roundCrop(pool, orign != null ? orign : toTransform);
        }

        /**
         * Reuses a same-sized ARGB_8888 bitmap from Glide's pool when one is free and allocates
         * one otherwise; any failure returns the source unchanged.
         */
        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            Bitmap bmp = null;
            try {
                bmp = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                if (bmp == null) {
                    bmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(bmp);

                Paint paint = new Paint();
                // CLAMP tiling with a rect equal to the source size maps each pixel one to one, so
                // only the corners are cut away.
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                paint.setAntiAlias(true);
                RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
                canvas.drawRoundRect(rectF, radius, radius, paint);
            } catch (Throwable throwable) {
                Log.e("","",throwable);
            }

            return bmp != null ? bmp : source;
        }

        /**
         * Cuts out the centred part of b whose ratio matches outWidth:outHeight. For a 400x400
         * bitmap and a 200x100 target, 2.0 > 1.0, so newHeight = 100*400/200 = 200, y =
         * (400-200)/2 = 100, and the crop is 400x200 starting at y 100.
         */
        private Bitmap ClipBitmap(Bitmap b, int outWidth, int outHeight) {
            Bitmap orgin;
            if ((float) outWidth / (float) outHeight
                    > (float) b.getWidth() / (float) b.getHeight()) {
                int newHeight = outHeight * b.getWidth() / outWidth;
                int y = (b.getHeight() - newHeight) / 2;
                orgin = Bitmap.createBitmap(b, 0, y, b.getWidth(), newHeight);
            } else {
                // Narrower targets keep the full height: a 400x400 bitmap with a 100x200 target
                // gives newWidth 200 and x 100.
                int newWidth = outWidth * b.getHeight() / outHeight;
                int x = (b.getWidth() - newWidth) / 2;
                orgin = Bitmap.createBitmap(b, x, 0, newWidth, b.getHeight());
            }
            return orgin;
        }

        @Override
        public String getId() {
            // Glide uses this id in cache keys, so transforms with different rounded radii are
            // cached apart.
            return getClass().getName() + Math.round(radius);
        }
    }
}
