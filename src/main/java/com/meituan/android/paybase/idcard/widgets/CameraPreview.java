/*
 * Shows a live camera preview on a SurfaceView and, while it runs, samples preview frames to
 * report the dark muted colour of the scene and lets a tap on the view start auto focus. Surface
 * callbacks drive the flow: surfaceCreated attaches the camera and starts the preview,
 * surfaceChanged restarts it with a one-buffer frame callback and sets previewing, and
 * surfaceDestroyed clears previewing and the callback. Each sampled frame goes NV21 to JPEG to a
 * half-size Bitmap, then to Palette, whose result is passed to the FocusListener together with
 * auto focus results. The camera is supplied by the caller; this class never opens or releases it.
 */
package com.meituan.android.paybase.idcard.widgets;

import android.annotation.SuppressLint;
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

import com.meituan.android.paybase.utils.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 调用相机预览的view
 */
@SuppressLint("ViewConstructor")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Supplied by the caller and shared by preview, focus and frame callbacks; it is only ever
     * referenced through this field or the callback argument.
     */
    final Camera camera;
    final FocusListener listener;
    private boolean previewing;

    /**
     * A ratio of zero in either field means no ratio: onMeasure then takes the full measured size.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;
    private final SurfaceHolder surfaceHolder;
    /**
     * Used only to size the callback buffer; frame conversion reads the preview size from the
     * camera parameters instead.
     */
    private Camera.Size previewSize;

    public CameraPreview(Context context, Camera camera, Camera.Size cameraSize, FocusListener listener) {
        super(context);
        this.listener = listener;
        previewSize = cameraSize;
        this.camera = camera;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A tap anywhere on the preview asks for auto focus.
        setOnClickListener(this::onViewClicked);
    }



    private void onViewClicked(View v) {
        triggerAutoFocus();
    }

    public void setAspectRatio(int width, int height) {
        // Zero is allowed and switches the ratio off; negatives are rejected before any field
        // changes.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Width is kept and height follows the ratio with integer division, e.g. width 1080
            // with ratio 4:3 gives 1080 * 3 / 4 = 810.
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Failures are only logged, and previewing stays false until surfaceChanged succeeds.
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Throwable e) {
            Log.d("SF-CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    private void triggerAutoFocus() {
        Camera.Parameters prarmeters;
        // If the parameters cannot be read, the tap is dropped after logging.
        try {
            prarmeters = camera.getParameters();
        } catch (Exception e) {
            ErrorLogger.log(e);
            return;
        }
        // Focus is requested only while previewing and when FOCUS_MODE_AUTO is among the supported
        // modes.
        if (previewing && supportsAutoFocus(prarmeters)) {
            try {
                camera.autoFocus(this::onAutoFocusResult);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }
        }
    }

    private void onAutoFocusResult(boolean success, Camera camera) {
        Log.d("ccc", "onAutoFocus:" + success);
        if (listener != null) {
            listener.onAutoFocus(success);
        }
        // Only a successful result calls cancelAutoFocus, on the field camera rather than the
        // callback argument; a failed result leaves the camera as it is.
        if (success) {
            this.camera.cancelAutoFocus();
        }
    }

    private boolean supportsAutoFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        return modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes later taps skip auto focus, and removing this callback stops
        // further surface events reaching the view.
        previewing = false;
        camera.setPreviewCallback(null);
        surfaceHolder.removeCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface there is nothing to restart the preview on.
        if (surfaceHolder.getSurface() == null) {
            return;
        }

        // Any running preview is stopped first; a failure here, for example when nothing is
        // running, is ignored so the restart still goes ahead.
        try {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                long lastFrameTime;
                float lastLightness;

                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The buffer goes back to the camera on every path, after the frame is read.
                    // With a buffered callback, frames only arrive while a queued buffer exists.
                    long time = System.currentTimeMillis();
                    // Frames less than 1000 ms after the last sampled one are skipped, but their
                    // buffer must still be queued again or no further frames would arrive.
                    if (time - lastFrameTime < 1000) {
                        CameraPreview.this.camera.addCallbackBuffer(data);
                        return;
                    }
                    lastFrameTime = time;
                    // The buffer is queued again only after conversion, because the conversion
                    // reads the same array.
                    Bitmap bitmap = convertYuvToBitmap(data, camera);
                    CameraPreview.this.camera.addCallbackBuffer(data);
                    if (bitmap != null) {
                        // Palette generation runs asynchronously and reports back through
                        // onPaletteGenerated.
                        Palette.from(bitmap).generate(this::onPaletteGenerated);
                    }
                }

                final void onPaletteGenerated(final Palette palette) {
                    if (palette == null) {
                        return;
                    }
                    final Palette.Swatch swatch = palette.getDarkMutedSwatch();
                    if (swatch != null) {
                        if (listener != null) {
                            listener.onPaletteHsl(swatch.getHsl());
                        }
                        // The listener hears every swatch, but lastLightness (HSL index 2, in 0 to
                        // 1) moves only on a change of 0.2 or more, e.g. 0.30 to 0.45 leaves it at
                        // 0.30.
                        if (Math.abs(swatch.getHsl()[2] - lastLightness) < 0.2) {
                            return;
                        }
                        lastLightness = swatch.getHsl()[2];
                    }
                }
            });
            camera.setPreviewDisplay(surfaceHolder);
            // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280 * 720 * 12 / 8 =
            // 1,382,400 bytes; with one buffer only one frame is in flight at a time.
            camera.addCallbackBuffer(new byte[previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
            camera.startPreview();
            // Set only after startPreview returns without error, which is what enables taps to
            // focus.
            previewing = true;
            camera.cancelAutoFocus();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    private Bitmap convertYuvToBitmap(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        int width = size.width;
        int height = size.height;
        ByteArrayOutputStream os = null;
        Bitmap bitmap = null;
        try {
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            os = new ByteArrayOutputStream(data.length);
            // Quality 60 keeps the intermediate JPEG small; on a false return the method yields
            // null.
            if (image.compressToJpeg(new Rect(0, 0, width, height),
                    60, os)) {
                byte[] tmp = os.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // Sample size 2 halves each side, e.g. a 1280x720 frame becomes a 640x360 RGB_565
                // bitmap.
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeByteArray(tmp, 0, tmp.length, options);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }
        }
        // Null when compression fails or an exception was logged.
        return bitmap;
    }

    /**
     * 获取当前是否预览
     *
     * @return true 如果处于在预览中
     */
    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Callbacks arrive on the camera and Palette callback paths, one per focus result and one per
     * sampled frame with a dark muted swatch.
     */
    public interface FocusListener {
        void onAutoFocus(boolean success);
        void onPaletteHsl(float[] hsl);
    }
}
