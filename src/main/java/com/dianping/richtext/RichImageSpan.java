/*
 * Draws an inline image inside Android text, taken either from a drawable resource looked up by
 * name or from a URL that is loaded in the background. For a URL the span keeps a load state, and
 * getDrawable shows a loading placeholder, the bitmap or an error placeholder according to that
 * state. Download results set the state and then call the UpdateListener, so the owner can redraw
 * the text. getSize reserves the box in the line, and draw positions the drawable from the
 * baseline, computeOffset's offset and the chosen alignment.
 */
package com.dianping.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

import com.dianping.dppos.R;
import com.dianping.imagemanager.DPImageView;
import com.dianping.imagemanager.base.a;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.c;
import com.dianping.imagemanager.utils.downloadphoto.d;
import com.dianping.imagemanager.utils.downloadphoto.e;
import com.dianping.imagemanager.utils.downloadphoto.h;
import com.meituan.android.paladin.b;

public class RichImageSpan extends DynamicDrawableSpan {

    /**
     * 0 means the image comes from the resource named by resourceName, 1 means it comes from url;
     * getDrawable and setCallback branch on this value.
     */
    private int sourceType = 0;
    private int width;
    private int height;
    private int alignment;
    private String resourceName;
    /**
     * Created once per span and shared by every draw; getDrawable resets their bounds to this
     * span's size on each call.
     */
    private Drawable loadingDrawable;
    private Drawable errorDrawable;
    private Context context;
    private String url;
    private Bitmap bitmap;
    private UpdateListener callback;
    /**
     * Starts at 0, which is loadingState, and moves to loadedState or failedState; bitmap is set
     * only on the way to loadedState.
     */
    private int loadState;
    /**
     * Pixels added to the draw translation, which pushes the image down past the baseline.
     */
    private int bottomOffset;
    /**
     * A value of 0 turns off the alignment shift in draw.
     */
    private int lineHeight;

    private final int loadingState = 0;
    private final int loadedState = 1;
    private final int failedState = 2;
    private final c imageLoader = c.a();

    static {
        b.a("c34a86537cd22bdb14de55e8b17a75f6");
    }

    /**
     * This resource-based span never downloads; the named drawable is looked up again every time
     * getDrawable runs.
     */
    public RichImageSpan(Context context, String resourceName, int width, int height, int lineHeight, int alignment) {
        super();
        this.context = context;
        this.sourceType = 0;
        this.resourceName = resourceName;
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
        this.alignment = alignment;
        computeOffset();
        loadingDrawable = this.context.getResources().getDrawable(b.a(R.drawable.placeholder_loading));
        errorDrawable = this.context.getResources().getDrawable(b.a(R.drawable.placeholder_error));
    }

    public RichImageSpan(Context context, String url, int width, int height, int lineHeight, int alignment, UpdateListener callback) {
        super();
        this.context = context;
        this.sourceType = 1;
        this.url = url;
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
        this.alignment = alignment;
        this.callback = callback;
        computeOffset();
        loadingDrawable = this.context.getResources().getDrawable(b.a(R.drawable.placeholder_loading));
        errorDrawable = this.context.getResources().getDrawable(b.a(R.drawable.placeholder_error));

        a.a().a(context);
        h.a imageRequestBuilder = new h.a(url);
        imageRequestBuilder.a(DPImageView.CacheType.HALF_MONTH.getValidtime());
        imageRequestBuilder.c(0);
        imageRequestBuilder.a(true);
        // If this first lookup yields a Bitmap, the span is ready at once. Otherwise a download
        // starts only when a callback exists; with no callback the state stays loading until
        // setCallback is called.
        d imageResult = imageLoader.a(imageRequestBuilder.a());

        if (this.callback != null && (imageResult == null || !(imageResult.a() instanceof Bitmap))) {
            startDownload();
        } else if (imageResult != null && imageResult.a() instanceof Bitmap) {
            loadState = loadedState;
            bitmap = (Bitmap) imageResult.a();
        }
    }

    /**
     * The stored value reflects SizeRatio at the moment this last ran; both constructors call it
     * before any drawing happens.
     */
    public void computeOffset(){
        // vertical offset derived from the height scaled by the size ratio
        bottomOffset = (int) (height / SizeRatio.widthRatio * SizeRatio.heightRatio);

    }

    /**
     * Every call made while a URL span is still loading starts another request; once the span has
     * loaded or failed, a call only swaps the listener.
     */
    public void setCallback(UpdateListener callback) {
        this.callback = callback;
        if (sourceType == 1 && loadState == loadingState && this.callback != null) {
            startDownload();
        }
    }

    private void startDownload() {
        // This request carries only the URL, not the cache time and flags set on the constructor's
        // request.
        h request = new h.a(url).a();
        imageLoader.a(request, new e() {
            @Override
            public void onDownloadCanceled(BaseImageRequest baseImageRequest) {
                // Cancel, failure and a success without a Bitmap all end in failedState. Each
                // outcome notifies the callback field as it stands at that moment, so a listener
                // set later still gets the result.
                loadState = failedState;
                notifyCallback(callback);
            }

            @Override
            public void onDownloadFailed(BaseImageRequest baseImageRequest, d imageResult) {
                loadState = failedState;
                notifyCallback(callback);
            }

            @Override
            public void onDownloadProgress(BaseImageRequest baseImageRequest, int i, int i1) {
            }

            @Override
            public void onDownloadStarted(BaseImageRequest baseImageRequest) {
            }

            @Override
            public void onDownloadSucceed(BaseImageRequest baseImageRequest, d imageResult) {
                if (imageResult != null && imageResult.a() instanceof Bitmap) {
                    loadState = loadedState;
                    bitmap = (Bitmap) imageResult.a();
                } else {
                    loadState = failedState;
                }
                notifyCallback(callback);
            }

        });

    }

    private void notifyCallback(UpdateListener callback) {
        if (callback != null) {
            callback.update();
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Reserves height above the baseline and nothing below it. For example, a 40 by 30 span
        // sets ascent and top to -30, sets descent and bottom to 0, and advances by 40.
        if (fm != null) {
            fm.ascent = -height;
            fm.top = fm.ascent;
            fm.bottom = 0;
            fm.descent = 0;
        }

        return width;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = null;
        if(sourceType == 1){
            if (loadState == loadedState) {
                // A new BitmapDrawable is built on every call while the placeholders are reused.
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            } else if (loadState == loadingState) {
                drawable = loadingDrawable;
            } else {
                drawable = errorDrawable;
            }
        } else {
            try {
                // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
                // throws, so the catch supplies errorDrawable.
                drawable = context.getResources().getDrawable(context.getResources().getIdentifier(
                        this.resourceName, "drawable", context.getPackageName()));
            } catch (Exception e) {
                drawable = errorDrawable;
                Log.e("sms", "Unable to find resource: " + this.resourceName);
            }
        }

        if (drawable != null) {
            // Bounds are set on every call so that draw can read the image height from
            // getBounds().bottom.
            drawable.setBounds(0, 0, width, height);
        } else {
            drawable = errorDrawable;
        }

        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        Drawable drawableR = getDrawable();
        canvas.save();

        // Puts the image's bottom edge on baseline y, then moves it down by bottomOffset. For
        // example, y 100, height 30 and bottomOffset 4 give 74.
        int transY = y - drawableR.getBounds().bottom + bottomOffset;

        // Alignment 1 lifts the image by half the spare line height, rounded up, and alignment 2
        // lifts it by all of it. For example, lineHeight 41 and height 30 give 11, so center lifts
        // by 6 and bottom by 11. If lineHeight is below height, the image moves down instead.
        if (lineHeight != 0) {
            if (alignment == 1) { // center alignment
                int extraHeight = lineHeight - height;
                // The compound subtraction narrows the double result back to int.
                transY -= Math.ceil(extraHeight / 2f);//向上取整
            } else if (alignment == 2) {// bottom alignment
                int extraHeight = lineHeight - height;
                transY -= extraHeight;
            }
        }

        // save and restore keep this translation from shifting later drawing on the same canvas.
        canvas.translate(x, transY);
        drawableR.draw(canvas);
        canvas.restore();
    }
}
