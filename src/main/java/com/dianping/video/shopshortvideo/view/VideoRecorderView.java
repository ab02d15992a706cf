/*
 * Shows a camera preview in a TextureView and records short videos with camera2. The camera is
 * opened once and reused, and every change of outputs goes through startSession, which closes the
 * old capture session and builds a new one: preview-only, or preview plus the MediaRecorder's
 * surface while recording. Camera and session callbacks are posted to the handler thread made by
 * startBackgroundThread, so that call should come before the preview starts. releaseRecordSources
 * undoes everything in reverse order: recording, recorder, session, camera, thread.
 */
package com.dianping.video.shopshortvideo.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.codelog.NovaCodeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Camera preview and short-video recorder on the camera2 API: the back camera is shown in a
 * TextureView, and startRecord() adds a MediaRecorder (H.264 video, AAC sound, MP4 file) to the
 * capture session. Camera work runs on a background thread started by startBackgroundThread().
 */
public class VideoRecorderView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * Camera buffers and the recorded video are both 640 by 480.
     */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    private final TextureView mTextureView;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    private MediaRecorder mMediaRecorder;
    private File mRecordVideoFile;
    private boolean mRecording;

    public VideoRecorderView(Context context) {
        this(context, null);
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The preview is as wide as given and keeps the camera's 4:3 aspect. */
    public void setPreviewWidth(int width) {
        LayoutParams params = (LayoutParams) mTextureView.getLayoutParams();
        params.width = width;
        // Height is scaled by 640/480, so the view is taller than wide: a width of 480 gives a
        // height of 640.
        params.height = width * VIDEO_WIDTH / VIDEO_HEIGHT;
        mTextureView.setLayoutParams(params);
    }

    public void setRecordVideoFile(File recordVideoFile) {
        mRecordVideoFile = recordVideoFile;
    }

    public void startBackgroundThread() {
        // A second call keeps the running thread and handler.
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("ShortVideoCamera");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
        // If the texture is not ready yet, onSurfaceTextureAvailable starts the preview once it
        // is.
        if (mTextureView.isAvailable()) {
            startCamera2Preview();
        }
    }

    /** Opens the back camera if it is not open yet, and shows its preview. */
    public void startCamera2Preview() {
        // With the camera already open, only a fresh preview session is built.
        if (mCameraDevice != null) {
            startSession(null);
            return;
        }
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // The first listed camera is taken as a fallback, and any camera facing back
                // replaces it, so the last back-facing id wins, or the first id when none faces
                // back.
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    cameraId = id;
                }
            }
            if (cameraId == null) {
                return;
            }
            // The session starts from onOpened, after the open completes on the background
            // handler.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mCameraDevice = camera;
                    startSession(null);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    NovaCodeLog.error(VideoRecorderView.class, "camera error " + error);
                    camera.close();
                    mCameraDevice = null;
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            NovaCodeLog.error(VideoRecorderView.class, "open camera failed: " + e);
        }
    }

    /**
     * Starts recording into the file set by setRecordVideoFile(); false when the camera is not
     * open or the recorder cannot be set up.
     */
    public boolean startRecord() {
        // Recording needs an open camera, an output file set, and no recording already running.
        if (mCameraDevice == null || mRecordVideoFile == null || mRecording) {
            return false;
        }
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(mRecordVideoFile.getAbsolutePath());
            // 2 * 1024 * 1024 is 2,097,152 bits per second.
            mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Writes a 90 degree rotation into the MP4 so players turn the 640 by 480 landscape
            // frames upright.
            mMediaRecorder.setOrientationHint(90);
            // Every setter above must come before prepare(); MediaRecorder rejects them once
            // prepared.
            mMediaRecorder.prepare();
        } catch (Exception e) {
            NovaCodeLog.error(VideoRecorderView.class, "prepare recorder failed: " + e);
            // Resets and frees a recorder left half set up, so mMediaRecorder is null again.
            releaseRecorder();
            return false;
        }
        mRecording = true;
        // true means the recorder is prepared and a session including it was requested;
        // recorder.start() itself runs later in onConfigured.
        startSession(mMediaRecorder);
        return true;
    }

    /** Stops the running recording; false when none ran or the file could not be finished. */
    public boolean stopRecord() {
        if (!mRecording) {
            return false;
        }
        mRecording = false;
        boolean stopped = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() leaves no valid file
            stopped = false;
        }
        // Rebuilding a preview-only session closes the one that fed the recorder's surface before
        // that recorder is reset and released.
        startSession(null);
        releaseRecorder();
        return stopped;
    }

    public void releaseRecordSources() {
        // A running recording is stopped first so its file gets finished before the recorder is
        // torn down.
        if (mRecording) {
            stopRecord();
        }
        releaseRecorder();
        closeSession();
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mBackgroundThread != null) {
            // quitSafely lets messages already due run before the looper stops.
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

    private void startSession(final MediaRecorder recorder) {
        // Without an open camera or an available texture nothing is built; the open callback or
        // the texture callback calls again later.
        if (mCameraDevice == null || !mTextureView.isAvailable()) {
            return;
        }
        closeSession();
        try {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // Matches the preview buffers to the recording size so both targets get the same 640
            // by 480 frames.
            texture.setDefaultBufferSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(
                    recorder != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
            // A new Surface is wrapped around the same SurfaceTexture on each call; it becomes the
            // first output and target.
            List<Surface> surfaces = new ArrayList<>(Arrays.asList(new Surface(texture)));
            if (recorder != null) {
                surfaces.add(recorder.getSurface());
            }
            for (Surface surface : surfaces) {
                builder.addTarget(surface);
            }
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mSession = session;
                    try {
                        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        session.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
                        // Starts the recorder only if it is still the current one, so a recorder
                        // stopped or released before configuring finished is not started.
                        if (recorder != null && recorder == mMediaRecorder) {
                            recorder.start();
                        }
                    } catch (CameraAccessException | IllegalStateException e) {
                        NovaCodeLog.error(VideoRecorderView.class, "start capture failed: " + e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    NovaCodeLog.error(VideoRecorderView.class, "capture session failed");
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            NovaCodeLog.error(VideoRecorderView.class, "create capture session failed: " + e);
        }
    }

    private void closeSession() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startCamera2Preview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeSession();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
