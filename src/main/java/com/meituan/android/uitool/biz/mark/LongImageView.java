/*
 * Draws a downloaded image at screen width as a translucent overlay that the user drags up and
 * down. setImageUrl fetches the bytes on a worker thread. On the main thread it then decodes them
 * with decodeSampledBitmap, switches on the feature flags and the shared menu's seek bar, and
 * redraws. onDraw shifts the bitmap by scrollOffset and applies alpha. Touches reach the
 * GestureDetector through this view's own touch listener, and only onScroll changes the offset.
 */
package com.meituan.android.uitool.biz.mark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.meituan.android.paladin.b;
import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.biz.uitest.utils.UiCheckHttpClient;
import com.meituan.android.uitool.utils.ActivityUtils2;
import com.meituan.android.uitool.utils.DisplayUtils;
import com.meituan.android.uitool.utils.FeatureFlags;

public class LongImageView extends View implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private final Context context;
    private Scroller scroller;
    private Bitmap bitmap;
    /**
     * Pixels the image is moved up; the value grows as the finger drags upward and has no bounds,
     * so it can go negative or past the image's height.
     */
    private int scrollOffset;

    private GestureDetector gestureDetector;
    private PxeMarkView markView;
    /**
     * Opacity as a percent: onDraw multiplies it by 2.55, so the default 50 becomes (int)127.5 =
     * 127 out of 255.
     */
    private int alpha = 50;

    static {
        b.a("eeee0d5703d8accde2dab19ecb827f62");
    }

    public LongImageView(Context context) {
        this(context, null);
    }

    public LongImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, this);
        setOnTouchListener(this);
    }

    public void setPxeMarkView(PxeMarkView markView){
        this.markView = markView;
    }

    public void setImageUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] bytes = UiCheckHttpClient.downloadBytes(url);
                // After a failed download the hosting activity is closed, but only if the feature
                // has not yet been made visible.
                if (bytes == null) {
                    if (!FeatureFlags.getVisible() && getContext() instanceof Activity) {
                        ((Activity)getContext()).finish();
                    }
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The post can run after the activity is gone, and in that case the result
                        // is dropped.
                        if (getContext() instanceof Activity && ActivityUtils2.isActivityDestroyed((Activity) getContext())) return;
                        // The height limit is Integer.MAX_VALUE, so only the screen width sets the
                        // scale.
                        bitmap = decodeSampledBitmap(bytes, DisplayUtils.getScreenWidth(), Integer.MAX_VALUE);
                        FeatureFlags.setVisible(true);

                        if(markView != null){
                            markView.setLockStatus(false, true);
                        }
                        UiTool.getMenu().setShowHideViewStatus(1);
                        UiTool.getMenu().setMarkViewStatus(1);
                        UiTool.getMenu().setSeekBarVisible(true);
                        // The seek bar starts at 50, which matches the default alpha.
                        UiTool.getMenu().setSeekBarProgress(50);

                        setVisibility(View.VISIBLE);
                        FeatureFlags.setEnabled(true);
                        requestLayout();
                        postInvalidate();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }

        Matrix matrix = new Matrix();
        matrix.setTranslate(0, -scrollOffset);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha((int) (alpha * 2.55));

        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Decodes the image so that it comes out about reqWidth wide when the width ratio dominates.
     * sizeFactor is the larger size ratio, power-of-two subsampling applies only when that ratio
     * is 4 or more, and the density pair scales the rest. Example: a 4320-wide image with reqWidth
     * 1080 gives sizeFactor 4, inSampleSize 2, inDensity 4320 and inTargetDensity 2160, so the
     * subsampled width of 2160 is halved to 1080. A 540-wide image gives sizeFactor 0.5 and a
     * target of 1080, so it is scaled up to 1080.
     */
    @Nullable
    public static Bitmap decodeSampledBitmap(byte[] image, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        int originWidth = options.outWidth;
        int originHeight = options.outHeight;
        float sizeFactor = Math.max(1.0f * originWidth / reqWidth, 1.0f * originHeight / reqHeight);
        int densityFactor = (int) (originWidth / sizeFactor);
        // A ratio under 4 gives 1; otherwise half the ratio, truncated, is rounded down to a power
        // of two, so a ratio of 10 gives 5 and then 4.
        int inSampleSize = (int) Math.pow(2.0, (int) (Math.log(sizeFactor < 4 ? 1 : (int) (sizeFactor / 2)) / Math.log(2.0)));
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = inSampleSize;
        options2.inScaled = true;
        options2.inDensity = originWidth;
        options2.inTargetDensity = densityFactor * inSampleSize;
        return BitmapFactory.decodeByteArray(image, 0, image.length, options2);
    }

    /**
     * Takes a percent that applies only to the overlay bitmap; it is an overload and leaves the
     * View's own float alpha unchanged.
     */
    public void setAlpha(int alpha){
        this.alpha = alpha;
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch goes to the detector; because onDown returns true, the rest of the gesture
        // keeps arriving.
        return gestureDetector.onTouchEvent(event);
    }

    /*GestureDetector*/
    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any animation still running on the scroller.
        if (scroller != null && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.e("test", "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.e("test", "onSingleTapUp");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceY is the last y minus the new y, so an upward drag is positive and the image
        // moves up with the finger.
        scrollOffset += distanceY;
        invalidate();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.e("test", "onLongPress");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are not consumed and start no motion; only drags move the image.
        return false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }
}
