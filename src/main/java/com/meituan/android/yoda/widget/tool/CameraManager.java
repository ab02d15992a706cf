/*
 * Runs one shared front-camera preview for face liveness checks and turns the first passing frame
 * into the capture's results. The page sets the detector, the listener and the action, then calls
 * openCamera to put an AutoFitSurfaceView into its layout, then startPreview; closeCamera stops
 * the preview and releases the camera. Each frame reaches onPreviewFrame, which keeps a rolling
 * window of the newest FRAMES copies and asks the detector about the frame. On a pass with a full
 * window it stops the preview, records timings in paraList and converts the window into bitmaps
 * and face boxes for the IDetection. The singleton keeps the camera, view and listener between
 * calls, so every page that uses it shares that state.
 */
package com.meituan.android.yoda.widget.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.yoda.model.FaceInfo;
import com.meituan.android.yoda.widget.view.AutoFitSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The face page's camera: the front camera's preview in the page, each preview frame judged by the
 * liveness detector for the action asked (setWhich). Once the action passes, the detection hears
 * onSuccess and then gets the last FRAMES frames with their faces (onBitmapReady); with
 * videoRecord on, the frames also go to a file (onFileReady). paraList keeps what was measured for
 * the page's reports.
 */
public final class CameraManager implements Camera.PreviewCallback {

    /** Hears the capture's results. */
    public interface IDetection {
        void onFileReady(File file);

        void onSuccess();

        void onBitmapReady(Bitmap[] bitmaps, FaceInfo[] faceInfos);
    }

    /**
     * Window length and size of both arrays handed over; a pass counts only once this many frames
     * are held.
     */
    static final int FRAMES = 3;
    private static final CameraManager INSTANCE = new CameraManager();

    /**
     * Public and never cleared here: cameraId is written at open, and detectDuration (ms from
     * startPreview to the pass) and action at success, so a later run overwrites the same keys.
     */
    public final Map<String, Object> paraList = new HashMap<>();
    /**
     * Read only at the moment of success; when true, the JPEG bytes of the window are also written
     * to a cache file.
     */
    public boolean videoRecord;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copies of the newest preview frames, oldest first, at most FRAMES; emptied by startPreview
     * so a new run never reports frames of an earlier one.
     */
    private final List<byte[]> lastFrames = new ArrayList<>();
    private Camera camera;
    private AutoFitSurfaceView surfaceView;
    private FaceLivenessDet faceLivenessDet;
    private IDetection detection;
    private int which;
    /**
     * Lets onPreviewFrame drop frames that arrive after stopPreview, and makes a second
     * stopPreview a no-op.
     */
    private boolean previewing;
    private long previewStart;
    private Context context;

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public void setFaceLivenessDet(FaceLivenessDet faceLivenessDet) {
        this.faceLivenessDet = faceLivenessDet;
    }

    public void setIDetection(IDetection detection) {
        this.detection = detection;
    }

    /** The action the user is asked for. */
    public void setWhich(int which) {
        this.which = which;
        // The action is also pushed again in startPreview, so a detector set after this call still
        // gets it before frames arrive.
        if (faceLivenessDet != null) {
            faceLivenessDet.setAction(which);
        }
    }

    /** Opens the front camera (the first one when there is none) and puts its preview in root. */
    public void openCamera(Context context, ViewGroup root, int width, int height) {
        this.context = context.getApplicationContext();
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first front-facing camera; e.g. back at index 0 and front at 1
        // gives id 1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        // Camera.open throws a RuntimeException when the camera is busy or not allowed; nothing
        // here catches it, so the caller sees the failure.
        camera = Camera.open(id);
        surfaceView = new AutoFitSurfaceView(context);
        surfaceView.setAspectRatio(width, height);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The display can be bound only once the surface exists; a failure is printed and
                // leaves the preview without a display.
                try {
                    if (camera != null) {
                        camera.setPreviewDisplay(holder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // Index 0 puts the preview behind the root's other children.
        root.addView(surfaceView, 0, new ViewGroup.LayoutParams(width, height));
        paraList.put("cameraId", id);
    }

    public void startPreview() {
        if (camera == null) {
            return;
        }
        lastFrames.clear();
        if (faceLivenessDet != null) {
            // Sets the action at each start, so a restarted preview judges the current action.
            faceLivenessDet.setAction(which);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        previewing = true;
        previewStart = System.currentTimeMillis();
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Removing the callback before stopping keeps further frames out of onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        previewing = false;
    }

    public void closeCamera(ViewGroup root) {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (root != null && surfaceView != null) {
            root.removeView(surfaceView);
        }
        surfaceView = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!previewing || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        lastFrames.add(data.clone());
        // Trims the oldest copy; e.g. on the fourth frame the first is removed, keeping frames two
        // to four.
        if (lastFrames.size() > FRAMES) {
            lastFrames.remove(0);
        }
        // The detector sees every frame, even before the window is full; a pass with fewer than
        // FRAMES copies is ignored and a later passing frame is awaited.
        if (faceLivenessDet == null || !faceLivenessDet.detect(data, size.width, size.height) || lastFrames.size() < FRAMES) {
            return;
        }
        // Stopping first clears previewing, so frames still queued are dropped and success is
        // reported once per run.
        stopPreview();
        paraList.put("detectDuration", System.currentTimeMillis() - previewStart);
        paraList.put("action", which);
        final Bitmap[] bitmaps = new Bitmap[FRAMES];
        final FaceInfo[] faces = new FaceInfo[FRAMES];
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        for (int i = 0; i < FRAMES; i++) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Each NV21 frame becomes a full-frame JPEG at quality 90.
            new YuvImage(lastFrames.get(i), ImageFormat.NV21, size.width, size.height, null)
                    .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, jpeg);
            byte[] bytes = jpeg.toByteArray();
            // The JPEGs are appended back to back; this buffer is what write saves.
            video.write(bytes, 0, bytes.length);
            bitmaps[i] = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // A blank bitmap of the frame size takes the place of one that fails to decode, so no
            // array entry is null.
            if (bitmaps[i] == null) {
                bitmaps[i] = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            }
            int[] box = faceLivenessDet.faceRect(size.width, size.height);
            // The box is read as left, top, right, bottom, the order of Rect's constructor.
            faces[i] = new FaceInfo(new Rect(box[0], box[1], box[2], box[3]));
        }
        // The file is written on this thread before any callback; it is null when recording is off
        // or the write fails.
        final File file = videoRecord ? write(video.toByteArray()) : null;
        // Read once into a local so the thread reports to the same listener even if setIDetection
        // changes it meanwhile.
        final IDetection target = detection;
        if (target == null) {
            return;
        }
        // Heard on the preview callback's thread, before the frames are handed over.
        target.onSuccess();
        // The frames are handed over off the main thread: the page uploads them and waits there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                target.onBitmapReady(bitmaps, faces);
                if (file != null) {
                    // onFileReady runs on the main looper, and only after onBitmapReady has
                    // returned.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            target.onFileReady(file);
                        }
                    });
                }
            }
        }, "yoda-face-capture").start();
    }

    private File write(byte[] content) {
        try {
            // Uses the context kept by openCamera, so a capture needs openCamera first; any
            // failure below gives null.
            File file = File.createTempFile("face", ".mp4", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
