/*
 * Shows a live camera preview on a surface and samples it for lighting and focus feedback. Once
 * the surface exists, surfaceChanged restarts the preview with one reusable frame buffer and a
 * callback. At most once a second, that callback turns the NV21 frame into a half-size bitmap via
 * decodeFrame, and Palette finds its dark muted swatch, whose HSL goes to the listener. A click
 * runs triggerAutoFocus, which acts only while the previewing flag is true; surfaceChanged sets
 * that flag and surfaceDestroyed clears it. setAspectRatio and onMeasure let the view's height
 * follow its width at a given ratio.
 */
package com.meituan.fd.xiaodai.ocr.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final SurfaceHolder holder;
    private final Camera camera;
    /**
     * Starts false and becomes true only after surfaceChanged restarts the preview, so taps before
     * then do not start autofocus.
     */
    private boolean previewing;
    private final PreviewListener listener;
    /**
     * Used only to size the single callback buffer, which must hold a whole NV21 frame at the
     * camera's preview size; decodeFrame reads the size from the camera instead.
     */
    private Camera.Size previewSize;

    static {
        b.a("309175c8f69eda63d619c88d8534bbfe");
    }

    /**
     * The view registers itself as its holder's callback, so the camera is wired to the surface
     * only when the surface lifecycle calls arrive.
     */
    public CameraPreview(Context context, Camera camera, Camera.Size previewSize, PreviewListener listener) {
        super(context);
        this.listener = listener;
        this.previewSize = previewSize;
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerAutoFocus();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Failures here are only logged; surfaceChanged sets the display and starts the preview
        // again anyway.
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Throwable throwable) {
            Log.d("SF-CameraPreview", "Error setting camera preview: " + throwable.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Removing itself from the holder means later surface events for this view no longer reach
        // these callbacks.
        previewing = false;
        camera.setPreviewCallback(null);
        this.holder.removeCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface there is nothing to show the preview on, so the restart is skipped.
        if (this.holder.getSurface() == null) {
            return;
        }

        // The preview is stopped before its callback and display are replaced; an error here, for
        // example when no preview is running, is printed and the restart continues.
        try {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {

                // Both start at zero, so the first frame always passes the one-second check and is
                // sampled.
                long lastTime;
                float lastLightness = 0f;

                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Return the buffer to the queue for every frame: at once for skipped frames,
                    // after decoding for sampled ones. Only one buffer is ever added, so skipping
                    // this would stop further frames from arriving.
                    long now = System.currentTimeMillis();
                    // At 30 frames per second this lets roughly one frame per second through to
                    // decoding; the rest are handed straight back.
                    if (now - lastTime < 1000) {
                        CameraPreview.this.camera.addCallbackBuffer(data);
                        return;
                    }
                    lastTime = now;
                    Bitmap bitmap;
                    try {
                        bitmap = decodeFrame(data, camera);
                    } finally {
                        CameraPreview.this.camera.addCallbackBuffer(data);
                    }
                    if (bitmap != null) {
                        // Palette builds its result off the calling thread and delivers it to this
                        // listener later, so the frame buffer is already back in the queue by
                        // then.
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                if (palette == null) {
                                    return;
                                }
                                // When no dark muted swatch is found, nothing is reported for that
                                // frame.
                                Palette.Swatch swatch = palette.getDarkMutedSwatch();
                                if (swatch != null) {
                                    if (listener != null) {
                                        listener.onHslDetected(swatch.getHsl());
                                    }
                                    // Lightness is element 2 of the HSL array, from 0 to 1; from
                                    // 0.30, a new value of 0.45 leaves lastLightness at 0.30,
                                    // while 0.55 replaces it.
                                    if (Math.abs(swatch.getHsl()[2] - lastLightness) < 0.2) {
                                        return;
                                    }
                                    lastLightness = swatch.getHsl()[2];
                                }
                            }
                        });

                    }
                }
            });
            camera.setPreviewDisplay(this.holder);

            // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280*720*12/8 = 1,382,400
            // bytes; multiplying before dividing keeps the size exact.
            camera.addCallbackBuffer(new byte[(previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21)) / 8]);
            camera.startPreview();
            previewing = true;
            camera.cancelAutoFocus();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(getClass(), e);
        }
    }

    private void triggerAutoFocus() {
        Camera.Parameters parameters;
        try {
            // getParameters can throw when the camera is not usable; the tap is then logged and
            // ignored.
            parameters = camera.getParameters();
        } catch (Exception e) {
            ErrorLogger.log(getClass(), e);
            return;
        }
        if (!previewing || camera == null || !supportsAutoFocus(parameters)) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean result, Camera camera) {
                    Log.d("ccc", "onAutoFocus:" + result);
                    if (listener != null) {
                        listener.onFocusResult(result);
                    }
                    // Focus is cancelled only after a successful attempt; a failed result is just
                    // passed to the listener.
                    if (result) {
                        CameraPreview.this.camera.cancelAutoFocus();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(getClass(), e);
        }
    }

    private boolean supportsAutoFocus(Camera.Parameters parameters) {
        // Fixed-focus devices do not list FOCUS_MODE_AUTO, so on them taps never start autofocus.
        return parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Called in the UI thread when a touch event occurs in this view. 触摸控件的UI线程
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default handling is what turns a tap into the click that runs triggerAutoFocus.
        return super.onTouchEvent(event);
    }

    /**
     * 得到每一帧的数据
     */
    private Bitmap decodeFrame(byte[] imageData, Camera camera) {
        ByteArrayOutputStream baos = null;
        Bitmap bmp = null;
        try {
            // The frame is decoded with the camera's current preview size, which must match the
            // layout of the bytes in imageData.
            Camera.Size size = camera.getParameters().getPreviewSize();
            YuvImage yuvImage = null;
            int w = size.width;           //得到图片的宽，高
            int h = size.height;
            try {
                yuvImage = new YuvImage(imageData, ImageFormat.NV21, w, h, null);
                baos = new ByteArrayOutputStream(imageData.length);

                // A failed JPEG encode at quality 60 returns null, and the caller then skips the
                // palette step.
                if (!yuvImage.compressToJpeg(new Rect(0, 0, w, h), 60, baos)) {
                    return null;
                }
                byte[] rawImage = baos.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // inSampleSize 2 halves each side, so a 1280x720 frame becomes a 640x360 RGB_565
                // bitmap, enough for colour analysis.
                options.inSampleSize = 2;
                bmp = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);
                // If decoding returned null, this call throws; the catch logs it and the method
                // returns null.
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger.log(getClass(), ex);
            }
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.log(getClass(), e);
                }
            }
        }

        return bmp;
    }

    /**
     * Defines relative surface size.
     *
     * @param aspectWidth     Relative horizontal size
     * @param aspectHeight    Relative vertical size
     * @throws IllegalArgumentException when one of the parameters is negative 当其中一个参数为负数
     */
    public void setAspectRatio( int aspectWidth, int  aspectHeight ) {
        // Zero is accepted and switches the ratio off, so onMeasure uses the size it was given.
        if ( aspectWidth < 0 || aspectHeight < 0 )
            throw new IllegalArgumentException( "Size cannot be negative." );
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
        requestLayout();
    }

    private int  aspectWidth = 0;
    private int  aspectHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );
        // The height comes from the width: for width 1080 and ratio 3:4 it is 4*1080/3 = 1440,
        // with integer division truncating any remainder.
        if ( aspectWidth != 0 && aspectHeight != 0 ) {
            // 这个设置的 宽度和高度是比例而已
            setMeasuredDimension( width, aspectHeight * width / aspectWidth);
        } else {
            setMeasuredDimension( width, height );
        }
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Callbacks may arrive for each sampled frame with a swatch and after each autofocus attempt;
     * listener may be null, and both calls are skipped then.
     */
    public interface PreviewListener {

        void onHslDetected(float[] hsl);

        void onFocusResult(boolean b);
    }
}
