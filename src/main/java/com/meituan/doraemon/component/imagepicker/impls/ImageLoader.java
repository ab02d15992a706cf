/*
 * Loads an image from a file Uri or a URL string into one ImageView through a Glide request chain,
 * optionally cropping it to the target aspect ratio and rounding its corners. `with` builds a
 * loader around the value `o.a(context)` returns. Each `load` call reads the weakly held view and
 * builds a request, adding the shared static listener, an optional placeholder, the rounding
 * transform and a size before handing the view to the request. The nested transform center-crops
 * the bitmap to the output ratio and then draws it into a rounded rectangle, keeping the
 * unmodified bitmap at either step on any error.
 */
package com.meituan.doraemon.component.imagepicker.impls;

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

import com.bumptech.glide.c;
import com.bumptech.glide.l;
import com.bumptech.glide.load.resource.bitmap.d;
import com.bumptech.glide.request.e;
import com.bumptech.glide.request.target.j;
import com.bumptech.glide.request.target.k;
import com.meituan.android.paladin.b;
import com.squareup.picasso.o;

import java.lang.ref.WeakReference;

public class ImageLoader {

    /**
     * Kept for building the rounding transform, whose constructor takes the context.
     */
    private Context mContext;
    private l mRequestManager;
    /**
     * Held weakly so a pending loader does not keep the view alive; once the view is collected
     * each load returns silently.
     */
    private WeakReference<ImageView> mImageViewRef;
    /**
     * One stateless listener, created in the static block, shared by every loader and every
     * request.
     */
    private static GlideListener gListener;
    /**
     * Corner radius in dp; the rounding transform is added only when this is positive, and it
     * starts at 0.
     */
    private int mRoundRectRadius = 0;

    static {
        b.a("be9e92a49c8d32b3ec615a2d552a80cc");
        gListener = new GlideListener();
    }

    private ImageLoader(Context context, ImageView imageView, l requestManager) {
        mContext = context;
        mRequestManager = requestManager;
        mImageViewRef = new WeakReference<>(imageView);
    }

    /**
     * The constructor is private, so this is the only way to get a loader.
     */
    public static ImageLoader with(Context context, ImageView imageView) {
        return new ImageLoader(context, imageView, o.a(context));
    }

    public void load(Uri fileUri, int placeHolderId, int width, int height) {
        ImageView imageView = mImageViewRef.get();
        // A collected view or a null request manager makes the call a no-op with no error.
        if (imageView == null || mRequestManager == null) {
            return;
        }
        c requestBuilder = mRequestManager.a(fileUri);
        requestBuilder.a(gListener);
        // A zero id means no placeholder; a non-zero id goes to both chained calls on the builder.
        if (placeHolderId != 0) {
            requestBuilder.a(placeHolderId).b(placeHolderId);
        }
        if (mRoundRectRadius > 0) {
            // A new transform is built per request, so its pixel radius follows the current
            // mRoundRectRadius.
            d[] transformation = new d[]{new GlideRoundTransform(mContext, mRoundRectRadius)};
            requestBuilder.a(transformation);
        }
        // The size is applied only when both sides are positive; 0 or a negative value on either
        // side leaves sizing to the request.
        if (width > 0 && height > 0) {
            requestBuilder.a(width, height);
        }
        requestBuilder.a();
        requestBuilder.a(imageView);
    }

    public void load(String url, int placeHolderId) {
        ImageView imageView = mImageViewRef.get();
        if (imageView == null || mRequestManager == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // An empty or null URL reaches the request manager as null.
        c requestBuilder = mRequestManager.a(TextUtils.isEmpty(url) ? null : url);
        requestBuilder.a(gListener);
        if (placeHolderId != 0) {
            requestBuilder.a(placeHolderId).b(placeHolderId);
        }

        if (mRoundRectRadius > 0) {
            d[] transformation = new d[]{new GlideRoundTransform(mContext, mRoundRectRadius)};
            requestBuilder.a(transformation);
        }
        // The size comes from the view's layout params; MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // are negative, so width 300 with height WRAP_CONTENT skips this.
        if (layoutParams != null && layoutParams.width > 0 && layoutParams.height > 0) {
            requestBuilder.a(layoutParams.width, layoutParams.height);
        }
        requestBuilder.a(imageView);
    }

    /**
     * Non-static inner class, so each instance holds a reference to its ImageLoader.
     */
    private class GlideRoundTransform extends d {

        private float radius = 0f;

        public GlideRoundTransform(Context context, int dp) {
            super(context);
            // Converts dp to pixels with the system display density, e.g. 8 dp at density 2.0
            // gives a radius of 16f.
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.c pool, Bitmap source, int outWidth, int outHeight) {
            // 裁剪图片成和目标尺寸比例匹配的图片
            Bitmap bitmap = null;
            try {
                // Any Throwable from clipping, for instance from a zero output size, is logged and
                // the uncropped source is rounded instead.
                bitmap = ClipBitmap(source, outWidth, outHeight);
            } catch (Throwable e) {
                Log.e("", "", e);
            }
            return roundCrop(pool, bitmap != null ? bitmap : source);
        }

        private Bitmap ClipBitmap(Bitmap bitmap, int outWidth, int outHeight) {
            Bitmap clipBitmap;
            // A wider target keeps the full width and trims top and bottom; otherwise the full
            // height is kept and the sides trimmed, with the crop centered either way.
            float bitmapRatio = (float) outWidth / outHeight;
            float sourceRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            if (bitmapRatio > sourceRatio) {
                // Example: source 400x800, out 300x150 gives ratio 2 > 0.5, so needHeight =
                // 400*150/300 = 200 and the crop starts at y = (800-200)/2 = 300.
                int needHeight = bitmap.getWidth() * outHeight / outWidth;
                clipBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - needHeight) / 2, bitmap.getWidth(), needHeight);
            } else {
                // Example: source 1000x500, out 200x200 gives ratio 1, not above 2, so needWidth =
                // 500*200/200 = 500 and the crop starts at x = (1000-500)/2 = 250.
                int needWidth = bitmap.getHeight() * outWidth / outHeight;
                clipBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - needWidth) / 2, 0, needWidth, bitmap.getHeight());
            }
            return clipBitmap;
        }

        private Bitmap roundCrop(com.bumptech.glide.load.engine.bitmap_recycle.c pool, Bitmap source) {
            // Null only arrives here when the input bitmap itself was null.
            if (source == null) {
                return null;
            }
            Bitmap result = null;
            try {
                result = pool.a(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                // When the pool call yields no bitmap, a new ARGB_8888 bitmap of the same size is
                // allocated.
                if (result == null) {
                    result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                }

                Canvas canvas = new Canvas(result);
                Paint paint = new Paint();
                // The clamped shader paints source pixels only inside the rounded rectangle; the
                // corners outside it are not drawn.
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                paint.setAntiAlias(true);
                RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
                canvas.drawRoundRect(rectF, radius, radius, paint);
            } catch (Throwable e) {
                Log.e("", "", e);
            }
            // If allocation or drawing throws, the unrounded source is returned.
            return result != null ? result : source;
        }

        @Override
        public String getId() {
            // The class name is followed by the pixel radius rounded to an int, e.g. 16.4f appends
            // 16, so radii that round alike give the same id.
            return this.getClass().getName() + Math.round(radius);
        }
    }

    private static class GlideListener implements e {
        @Override
        public boolean onException(Exception e, Object model, j target, boolean isFirstResource) {
            // Only a k target is checked; after a failed load, a view's tag under
            // id_image_load_image_tag is replaced with an empty string when one is set.
            if (target instanceof k) {
                k taregt2 = ((k) target);
                if ((taregt2.a_() instanceof ImageView) &&
                        taregt2.a_().getTag(com.dianping.dppos.R.id.id_image_load_image_tag) != null) {
                    taregt2.a_().setTag(com.dianping.dppos.R.id.id_image_load_image_tag, "");
                }
            }
            // Returns false whatever the target; onResourceReady likewise only returns false.
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, j target, boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }
    }
}
