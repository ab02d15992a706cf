/*
 * Holds at most one open android.hardware.Camera. onResume opens it and starts the preview if the
 * surface is already valid; otherwise surfaceCreated starts it later. Failures in opening,
 * preview, shutter, decoding or writing all go to the ErrorListener, and nothing reaches the
 * CameraListener. A shot is decoded into a Bitmap, recompressed as JPEG at quality 90, and passed
 * on together with its saved path.
 */
package com.dianping.parrot.kit.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dianping.parrot.kit.camera.lisenter.CameraListener;
import com.dianping.parrot.kit.camera.lisenter.ErrorListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The chat's camera: a preview of the device camera with a shutter button and a close button.
 * The shutter takes a photo, saves it as a JPEG in the capture folder and hands it to the
 * CameraListener. The camera is opened on onResume and released on onPause.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    /** Features: take photos only, record videos only, or both. */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    private final SurfaceView preview;
    private final Button captureButton;
    private Camera camera;
    /**
     * Defaults to both, so the shutter shows until setFeatures hides it.
     */
    private int features = BUTTON_STATE_BOTH;
    /**
     * Folder and name prefix that capture() writes photos under, set with setCameraCaptureFile.
     */
    private String captureDir;
    private String captureName;
    private CameraListener cameraListener;
    private ErrorListener errorListener;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        captureButton = new Button(context);
        captureButton.setText("拍照");
        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        addView(captureButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        Button quitButton = new Button(context);
        quitButton.setText("取消");
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraListener != null) cameraListener.quit();
            }
        });
        addView(quitButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
    }

    public void setFeatures(int features) {
        this.features = features;
        // The shutter shows only when the low bit is set. ONLY_CAPTURE (0x101) and BOTH (0x103)
        // have it, while ONLY_RECORDER (0x102) does not.
        captureButton.setVisibility((features & 0x1) != 0 ? VISIBLE : GONE);
    }

    /** Photos are saved in dir, as name_TIME.jpg. */
    public void setCameraCaptureFile(String dir, String name) {
        captureDir = dir;
        captureName = name;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void onResume() {
        // If the camera is already open, a repeated onResume does nothing, so it is never opened
        // twice.
        if (camera != null) return;
        try {
            // Throws RuntimeException when the camera is in use or cannot be opened. The catch
            // then resets camera to null and reports the error.
            camera = Camera.open();
            // If the surface already exists, surfaceCreated has already fired, so the preview must
            // start here.
            if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
                startPreview(preview.getHolder());
            }
        } catch (RuntimeException e) {
            camera = null;
            onError();
        }
    }

    public void onPause() {
        if (camera == null) return;
        // The preview is stopped before release. camera is set to null so that a later onResume
        // opens it again.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void capture() {
        // No open camera, e.g. after onPause or a failed open, is reported as an error.
        if (camera == null) {
            onError();
            return;
        }
        try {
        // takePicture throws RuntimeException if it fails to start, for example when the preview
        // is not running. That case is caught below.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    onError();
                    return;
                }
                // The name is the prefix, an underscore, the current time in milliseconds, then
                // .jpg, so successive shots get distinct files.
                File file = new File(captureDir, captureName + "_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        // Closed in finally even if compress throws. Any exception while writing
                        // ends in onError, with no success callback.
                        out.close();
                    }
                } catch (Exception e) {
                    onError();
                    return;
                }
                // The listener gets the decoded Bitmap itself, not a fresh read of the file.
                if (cameraListener != null) cameraListener.captureSuccess(bitmap, file.getAbsolutePath());
            }
        });
        } catch (RuntimeException e) {
            onError();
        }
    }

    private void onError() {
        if (errorListener != null) errorListener.onError();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            onError();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera was opened before the surface existed, the preview starts now.
        if (camera != null) startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops with the surface, but the camera stays open until onPause.
        if (camera != null) camera.stopPreview();
    }
}
