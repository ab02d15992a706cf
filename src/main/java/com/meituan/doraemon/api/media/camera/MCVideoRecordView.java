/*
 * Runs a GL camera preview view that owns one legacy Camera, feeds its preview into the base
 * view's SurfaceTexture, records video with MediaRecorder, and passes still capture, zoom,
 * exposure and flash to a lazily built MCCameraManager. Surface setup calls init. init picks the
 * rotation, opens the camera for cameraId, applies video-mode or picture-mode parameters and
 * starts the preview with a reused callback buffer. releaseCamera undoes that work and clears
 * bIsInit. startRecord unlocks the camera to the recorder, configures it and starts it.
 * stopRecord, the max-duration info callback and onPause hand back the final file path. Each
 * preview frame goes to an optional IPreviewCallback and turns on an orientation listener whose
 * debounced reading sets the picture rotation.
 */
package com.meituan.doraemon.api.media.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;

import com.dianping.util.CameraLogTag;
import com.dianping.util.exception.ExceptionUtils;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.log.MCLog;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("deprecation")
public class MCVideoRecordView extends MCBaseSurfaceView implements Camera.PreviewCallback {
    /**
     * Null while no camera is open; initCamera assigns it even when later setup fails, and the
     * releaseCamera call on that failure path clears it again.
     */
    protected Camera mCamera;
    /**
     * Passed to Camera.open and also compared against the back and front facing constants, since
     * switchCamera toggles it between those two values.
     */
    protected int cameraId;
    /**
     * mCurrentShootingMode holds one of these two values; VIDEO selects setVideoCameraParams and
     * PICTURE selects setPictureCameraParams when the camera opens.
     */
    public final static int VIDEO_SHOOTING_MODE = 0;
    public final static int PICTURE_SHOOTING_MODE = 1;

    static {
        PaladinResources.record("e5005d3f96d79d9aeb92bf3df510cf8f");
    }

    /**
     * Static, so shared by every instance; setVideoCameraParams overwrites both with the chosen
     * preview size, and getVideoWidth/getVideoHeight report them to the base view.
     */
    public static int PREVIEW_RESOLUTION_WIDTH = 1280;
    public static int PREVIEW_RESOLUTION_HEIGHT = 720;
    private static final String TAG = "MCVideoRecordView";
    /**
     * Target aspect ratio of about 1.778 used when choosing preview and picture sizes.
     */
    private static final float PICSIZERATE = 16f / 9;
    /**
     * Passed to setAudioSamplingRate (44100 Hz by default) on the no-profile fallback path only,
     * and skipped there when not positive.
     */
    private int bitrate = 44100;
    /**
     * Passed to setAudioChannels on the same fallback path, and skipped when not positive.
     */
    private int channels = 1;
    /**
     * getPropPicSize returns an exact width and height match on these before it falls back to
     * ratio matching.
     */
    private int mExpectWidth = 1280;
    private int mExpectHeight = 720;
    private int mCurrentShootingMode = VIDEO_SHOOTING_MODE;
    private MediaRecorder mMediaRecorder;
    private IRecordVideoListener recordVideoListener;
    private String mRecordVideoPath;
    private ICameraEventListener cameraEventListener;
    /**
     * Device rotation in degrees, subtracted from the sensor base angle to build the recorder's
     * orientation hint.
     */
    protected int mRotationDegree = 0;
    /**
     * Defaults lie outside the valid ranges, so the recorder gets no location until setLocation
     * supplies in-range coordinates.
     */
    protected float latitude = 91, longitude = 181;
    private IPreviewCallback mPreviewCallback;
    /**
     * Allocated while null or smaller than the current preview needs, and otherwise reused each
     * time the camera is reopened.
     */
    private byte[] mCallbackBuffer;
    /**
     * Set by the first preview frame and cleared by releaseCamera; onDrawFrame draws only while it
     * is true.
     */
    private boolean isPreviewing;
    /**
     * Result of the last initCamera; most camera setters do nothing while it is false.
     */
    private boolean bIsInit = false;
    /**
     * Keeps the orientation listener from being enabled again on every preview frame.
     */
    private boolean enableOrientationEvent;
    private OrientationEventListener orientationEventListener;
    /**
     * Dropped by releaseCamera, so the next getCameraManager call builds a fresh manager for the
     * reopened camera.
     */
    private MCCameraManager mCameraManager;
    /**
     * Kept while the camera is closed so that picture-mode setup can apply it when the camera next
     * opens.
     */
    private String mCurrentFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    public MCVideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCameraEventListener(ICameraEventListener cameraEventListener) {
        this.cameraEventListener = cameraEventListener;
    }

    /**
     * A null or empty path is ignored and the previous path stays.
     */
    public void setVideoPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        mRecordVideoPath = filePath;
    }

    /**
     * Returns false while a recorder object still exists. stopRecord does not clear it, so a new
     * recording needs releaseRecord first, as exitRecord and onPause do. The path may gain a .mp4
     * or .3gp suffix during setup.
     */
    public boolean startRecord(@NonNull String filePath, int maxDurationMillis, IRecordVideoListener listener) {
        if (!bIsInit) { //if init camera failed, init again.
            init();
        }
        if (mMediaRecorder != null) {
            return false;
        }
        recordVideoListener = listener;
        mRecordVideoPath = filePath;
        try {
            // initRecord returns false only when no camera is open; configuration or prepare
            // failures arrive as exceptions.
            if (initRecord(maxDurationMillis)) {
                long firstTime = System.currentTimeMillis();
                mMediaRecorder.start();
                MCLog.i(TAG, " mMediaRecorder.start() cost=" + (System.currentTimeMillis() - firstTime));
                return true;
            }
        } catch (Exception e) {
            MCLog.codeLog(TAG, e.fillInStackTrace());
            // On failure the recorder is released and the camera is relocked so this process can
            // use it for preview again; a lock failure is only logged.
            releaseRecord();
            if (mCamera != null) {
                try {
                    mCamera.lock();
                } catch (RuntimeException lockError) {
                    MCLog.codeLog(TAG, lockError);
                }
            }
        }
        return false;
    }

    public void setParams(int channels, int bitrate) {
        this.channels = channels;
        this.bitrate = bitrate;
    }

    public void setExpectSize(int expectWidth, int expectHeight) {
        mExpectWidth = expectWidth;
        mExpectHeight = expectHeight;
    }

    public void setLocation(float latitude, float longtitude) {
        this.latitude = latitude;
        this.longitude = longtitude;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Listeners are detached before stop so that a late max-duration callback cannot report again.
     * The recorder stays allocated. The return value is the path only when stop succeeds, and null
     * otherwise or when nothing is recording.
     */
    public String stopRecord() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                mMediaRecorder.stop();
                return mRecordVideoPath;
            } catch (Exception e) {
                MCLog.codeLog(TAG, e);
            }
        }
        return null;
    }

    /**
     * Order matters: the recorder stops and is released before the camera it uses is released.
     */
    public void exitRecord() {
        stopRecord();
        releaseRecord();
        releaseCamera();
    }

    public String getRecordVideoPath() {
        return mRecordVideoPath;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The getCameraManager call here creates a manager if none exists, so the cancel also runs
        // after a failed init.
        if (mCamera != null || !bIsInit) {
            getCameraManager().cancelSavePhotoTask();
        }
        stopRecord();
        // The listener hears "page paused" once and is then cleared together with the path.
        if (recordVideoListener != null) {
            recordVideoListener.onRecordVideoStopped("page paused", mRecordVideoPath);
            recordVideoListener = null;
            mRecordVideoPath = null;
        }

        releaseRecord();
        MCLog.logan(TAG, "releaseCamera start");
        releaseCamera();
        MCLog.logan(TAG, "releaseCamera end");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        exitRecord();
    }

    @Override
    protected int getVideoWidth() {
        return PREVIEW_RESOLUTION_WIDTH;
    }

    @Override
    protected int getVideoHeight() {
        return PREVIEW_RESOLUTION_HEIGHT;
    }

    @Override
    protected void onSurfaceInit() {
        init();
    }

    /**
     * makeSureRotation runs first so mRotation matches cameraId before the preview starts; the
     * result goes to cameraEventListener.
     */
    private boolean init() {
        makeSureRotation();
        MCLog.logan(TAG, "initCamera start");
        bIsInit = initCamera();
        MCLog.logan(TAG, "initCamera end ; result = " + bIsInit);
        if (cameraEventListener != null) {
            cameraEventListener.onCameraInited(bIsInit);
        }
        return bIsInit;
    }

    /**
     * An equal id does nothing. Only the back and front ids are accepted; because switchCamera
     * toggles, a different accepted id ends up as that id (for example 0 to 1).
     */
    public void setCameraId(int camId) {
        if (cameraId == camId) {
            return;
        }
        if (camId == Camera.CameraInfo.CAMERA_FACING_BACK || camId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            switchCamera();
        }
    }

    /**
     * The old camera is released before the new one opens. The flip is queued to the GL thread,
     * but initCamera runs on the caller's thread and, unlike init, does not notify
     * cameraEventListener.
     */
    public void switchCamera() {
        cameraId = (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Log.d(TAG, "switchCamera cameraId = " + cameraId);
        releaseCamera();
        makeSureRotation();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Front camera: a horizontal mirror when hasFrontCameraReverse is true, otherwise
                // a vertical flip; the back camera gets no flip.
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (CameraCompatibilityUtils.hasFrontCameraReverse()) {
                        // mirror flip
                        flipVideo(true, false);
                    } else {
                        // upside-down
                        flipVideo(false, true);
                    }
                } else {
                    flipVideo(false, false);
                }
            }
        });
        bIsInit = initCamera();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Until the first preview frame arrives, the texture is still updated so queued frames are
        // consumed, but nothing is drawn; update errors are logged and swallowed.
        if (!isPreviewing) {
            try {
                mSurfaceTexture.updateTexImage();
            } catch (RuntimeException e) {
                MCLog.codeLog(TAG, ExceptionUtils.getStackTraceString(e));
            }
            return;
        }
        super.onDrawFrame(gl);
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Back camera gets 90, or 270 on devices flagged by hasCameraReverse; front gets 270. Any
     * other id leaves mRotation unchanged.
     */
    private void makeSureRotation() {
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mRotation = Rotation.ROTATION_90;
            if (CameraCompatibilityUtils.hasCameraReverse()) {
                mRotation = Rotation.ROTATION_270;
            }
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mRotation = Rotation.ROTATION_270;
        }
    }

    /**
     * Needs both an opened camera and an existing mSurfaceTexture. The display orientation uses
     * rotation 0 when the context is not an Activity. Every failure path, including exceptions
     * (which also report onCameraError), releases the camera and returns false.
     */
    protected boolean initCamera() {
        MCLog.logan(TAG, "init camera");
        try {
            mCamera = Camera.open(cameraId);
            if (mCamera != null && mSurfaceTexture != null) {
                if (mCurrentShootingMode == VIDEO_SHOOTING_MODE) {
                    setVideoCameraParams();
                } else {
                    setPictureCameraParams();
                }
                Context context = getContext();
                int angle = 0;
                if (context instanceof Activity) {
                    angle = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
                }
                mCamera.setDisplayOrientation(CameraUtils.getCameraDisplayOrientation(angle, cameraId));
                mCamera.setPreviewTexture(mSurfaceTexture);
                Camera.Parameters params = CameraUtils.getCameraParameters(mCamera);
                if (params != null) {
                    // Sized for a YUV 4:2:0 frame at 1.5 bytes per pixel, read from the parameters
                    // after the mode setup changed them: 1280×720 gives 1,382,400 bytes.
                    int bufferSize = params.getPreviewSize().width * params.getPreviewSize().height * 3 / 2;
                    if (mCallbackBuffer == null || mCallbackBuffer.length < bufferSize) {
                        mCallbackBuffer = new byte[bufferSize];
                    }
                }
                // Only this one buffer is queued, so frames arrive one at a time and each arrives
                // after the previous callback has handed the buffer back.
                mCamera.addCallbackBuffer(mCallbackBuffer);
                // Camera errors report onCameraStop and log the code; the camera itself is not
                // released here.
                mCamera.setErrorCallback(new Camera.ErrorCallback() {
                    @Override
                    public void onError(int error, Camera camera) {
                        if (cameraEventListener != null) {
                            cameraEventListener.onCameraStop();
                        }
                        MCLog.codeLog(TAG, new Throwable("camera error value:" + error));
                    }
                });
                mCamera.setPreviewCallbackWithBuffer(this); //每次回调都必须addCallbackBuffer，否则不会有数据回调
                mCamera.startPreview();
                return true;
            } else {
                MCLog.logan(TAG, "status error ; camera is not null : " + (mCamera == null) +
                        " ; mSurfaceTexture is not null : " + (mSurfaceTexture == null));
            }
        } catch (Exception e) {
            if (cameraEventListener != null) {
                cameraEventListener.onCameraError();
            }
            MCLog.codeLog(TAG, "e = " + ExceptionUtils.getStackTraceString(e));
        }
        releaseCamera();
        return false;
    }

    /**
     * An exact match on mExpectWidth×mExpectHeight wins first. Otherwise the caller's list is
     * sorted ascending by width in place, and the first size with width ≥ minWidth and a ratio
     * within 0.2 of expectRatio is taken. If none fits, the smallest width is used. For example,
     * with {640×480, 1280×720, 1920×1080} and no exact match, 640 is too narrow, so 1280×720
     * (ratio 1.778) is taken.
     */
    private Camera.Size getPropPicSize(List<Camera.Size> sizeList, float expectRatio, int minWidth) {
        for (int i = 0; i < sizeList.size(); i++) {
            if (sizeList.get(i).width == mExpectWidth && sizeList.get(i).height == mExpectHeight) {
                return sizeList.get(i);
            }
        }
        Collections.sort(sizeList, new CameraSizeComparator());
        int i = 0;
        for (Camera.Size s : sizeList) {
            if ((s.width >= minWidth) && equalSizeRate(s, expectRatio)) {
                break;
            }
            i++;
        }
        if (i == sizeList.size()) {
            i = 0; //couldn't find a fitting camera size
        }
        return sizeList.get(i);
    }

    /**
     * The tolerance is absolute: 4:3 (1.333) differs from 1.778 by 0.444 and is rejected, while
     * 1280×800 (1.6) differs by 0.178 and is accepted.
     */
    private boolean equalSizeRate(Camera.Size s, float rate) {
        float ratio = (float) (s.width) / s.height;
        return Math.abs(ratio - rate) < 0.2;
    }

    /**
     * The buffer is queued again right after the callback, and the next frame overwrites it, so a
     * callback that keeps data past its return needs its own copy. The orientation listener call
     * here is guarded against enabling twice.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        isPreviewing = true;
        if (mPreviewCallback != null) {
            mPreviewCallback.onPreviewFrame(data);
        }
        if (mCamera != null) {
            mCamera.addCallbackBuffer(data); //每次回调都必须addCallbackBuffer，否则不会有数据回调
        }
        startOrientationEventListen();
    }

    /**
     * Compares widths only, so sizes of equal width compare equal; Collections.sort is stable and
     * keeps their original order.
     */
    private class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size, Camera.Size size1) {
            if (size.width == size1.width) {
                return 0;
            } else if (size.width > size1.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Descending counterpart used by getPicMaxSize so that the largest width is checked first.
     */
    private class CameraSizeDescendComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size, Camera.Size size1) {
            if (size.width == size1.width) {
                return 0;
            } else if (size.width > size1.width) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    public void setPreviewCallback(IPreviewCallback callback) {
        mPreviewCallback = callback;
    }

    public void setRotationDegree(int rotationDegree) {
        mRotationDegree = rotationDegree;
    }

    /**
     * unlock hands the camera to the recorder, and the recorder object is created once and then
     * reused. A RuntimeException here is reported and logged, but configuration still continues.
     */
    private boolean initRecord(int maxDuration) throws IOException {
        if (mCamera == null) {
            return false;
        }
        try {
            mCamera.unlock();
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }
        } catch (RuntimeException e) { //obtain camera failed, what could we do?
            if (cameraEventListener != null) {
                cameraEventListener.onCameraError();
            }
            MCLog.codeLog(TAG, e);
        }

        initMediaRecorderParams(maxDuration);
        return true;
    }

    private void initMediaRecorderParams(int maxDuration) throws IOException {
        // reset returns a reused recorder to its initial state. MediaRecorder requires this order:
        // sources, then output format or profile, then encoders, then output file, then prepare.
        mMediaRecorder.reset();
        // Step 1: 设置录制视频源为相机
        mMediaRecorder.setCamera(mCamera);
        // A recorder error resets the recorder and reports onCameraStop; mMediaRecorder is left
        // allocated.
        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                mr.reset();
                if (cameraEventListener != null) {
                    cameraEventListener.onCameraStop();
                }
                MCLog.codeLog(TAG, "OnErrorListener what = " + what + "  extra = " + extra);
            }
        });
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Reaching the max duration stops the recording, and the listener hears "time out"
                // once before the listener and path are cleared.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecord();
                    if (recordVideoListener != null) {
                        recordVideoListener.onRecordVideoStopped("time out", mRecordVideoPath);
                        recordVideoListener = null;
                        mRecordVideoPath = null;
                    }
                }
                MCLog.logan(TAG, "OnInfoListener what = " + what + "  extra = " + extra);
            }
        });
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Step 2: 设置配置文件(包含输出格式，编码格式及视频，音频等的一些设置)
        CamcorderProfile profile = CameraUtils.getSuitableCamcorderProfile();
        if (profile != null) {
            mMediaRecorder.setProfile(profile);
            // Caps the profile's video bitrate at 33554432 bps and its frame rate at 24.
            if (profile.videoBitRate > 33554432) {
                mMediaRecorder.setVideoEncodingBitRate(33554432);
            }
            if (profile.videoFrameRate > 24) {
                mMediaRecorder.setVideoFrameRate(24);
            }
            // The suffix matches the container. A path ending otherwise, such as "a.mov", becomes
            // "a.mov.mp4", and the updated field is what stopRecord returns.
            if (profile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                if (!mRecordVideoPath.endsWith(".3gp")) {
                    mRecordVideoPath += ".3gp";
                }
            } else {
                if (!mRecordVideoPath.endsWith(".mp4")) {
                    mRecordVideoPath += ".mp4";
                }
            }
        } else {
            // Without a profile, MPEG-4 output is used with a fixed 24 fps and 33554432 bps; audio
            // channels and sampling rate are set only when positive.
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (!mRecordVideoPath.endsWith(".mp4")) {
                mRecordVideoPath += ".mp4";
            }
            if (channels > 0) {
                mMediaRecorder.setAudioChannels(channels);
            }
            if (bitrate > 0) {
                mMediaRecorder.setAudioSamplingRate(bitrate);
            }
            mMediaRecorder.setVideoFrameRate(24);
            mMediaRecorder.setVideoEncodingBitRate(33554432);
        }
        //Step 3: 设置视频录制的旋转角度
        int reversedDegree = 90;
        // The base angle is 90. Front becomes 270 unless hasFrontCameraReverse is true; back
        // becomes 270 when hasCameraReverse is true.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (!CameraCompatibilityUtils.hasFrontCameraReverse()) {
                reversedDegree = 270;
            }
        } else {
            if (CameraCompatibilityUtils.hasCameraReverse()) {
                reversedDegree = 270;
            }
        }
        // Adding 360 keeps the result non-negative for rotations up to 360: base 90 with
        // mRotationDegree 270 gives (90−270+360)%360 = 180, and with 0 it gives 90.
        int degree = (reversedDegree - mRotationDegree + 360) % 360;
        mMediaRecorder.setOrientationHint(degree);
        // Step 4: 设置视频和音频的编码格式.若已设置CamcorderProfile则无需再设置
        if (profile == null) {
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // Step 5: Set the maximum duration (in ms)
        if (maxDuration > 0) {
            // Zero or negative leaves no limit; when a limit is reached, the info listener above
            // stops the recording.
            mMediaRecorder.setMaxDuration(maxDuration);
        }
        // Step : Set location
        if (latitude <= 90 && latitude >= -90 && longitude <= 180 && longitude >= -180) {
            // Skipped while either coordinate still holds its out-of-range default.
            mMediaRecorder.setLocation(latitude, longitude);
        }
        // Step 6: 设置输出文件
        mMediaRecorder.setOutputFile(mRecordVideoPath);
        // Step 7: 准备
        mMediaRecorder.prepare();
    }

    /**
     * Each phase has its own try, so a failed stopPreview does not skip release. mCamera becomes
     * null only if release succeeds. bIsInit is cleared even when no camera was open.
     */
    protected void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                stopOrientationEventListen();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isPreviewing = false;
            try {
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.release();
                mCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCameraManager = null;
            Log.d(TAG, "releaseCamera");
        }
        bIsInit = false;
    }

    /**
     * Exceptions are swallowed; if release throws, mMediaRecorder stays set and startRecord keeps
     * returning false.
     */
    private void releaseRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (Exception e) {
        }
    }

    /**
     * Created once with the application context, then rebound on every call to the current camera,
     * screen size and id, so it follows camera switches and reopenings.
     */
    public MCCameraManager getCameraManager() {
        if (mCameraManager == null) {
            mCameraManager = new MCCameraManager(getContext().getApplicationContext());
        }
        mCameraManager.setCamera(mCamera);
        mCameraManager.setDevicesPixels(CameraLogTag.getScreenWidth(getContext()), CameraLogTag.getScreenHeight(getContext()));
        mCameraManager.setCameraID(cameraId);
        return mCameraManager;
    }

    /**
     * Retries init when the last one failed; without a ready camera the callback receives (false,
     * null) on this same thread.
     */
    public void takePicture(MCCameraManager.TakePhotoAction action, MCCameraManager.CapturePictureLister captureCallback) {
        MCLog.logan(TAG, "takePicture, bIsInit = " + bIsInit);
        if (!bIsInit) { //if init camera failed, init again.
            init();
        }
        MCLog.logan(TAG, "takePicture, mCamera = " + mCamera);
        if (mCamera != null && bIsInit) {
            getCameraManager().takePicture(action, captureCallback);
        } else {
            captureCallback.onResult(false, null);
        }
    }

    @Override
    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        super.setSurfaceSize(surfaceWidth, surfaceHeight);
    }

    /**
     * Like the other camera setters below, this does nothing without an open, initialised camera;
     * the matching getters return 0 in that case.
     */
    public void setZoom(final float ratio) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().setZoom(ratio);
    }

    public float getZoom() {
        if (mCamera == null || !bIsInit) {
            return 0;
        }
        return getCameraManager().getZoom();
    }

    public void setExposureCompensation(float ratio) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        // Clamps to [0, 1]: 1.5 becomes 1 and −0.3 becomes 0.
        ratio = ratio > 1 ? 1 : ratio;
        ratio = ratio < 0 ? 0 : ratio;
        getCameraManager().setExposureCompensation(ratio);
    }

    public float getExposureCommpensation() {
        if (mCamera == null || !bIsInit) {
            return 0;
        }
        return getCameraManager().getExposureCompensation();
    }

    public void setPicSizeRate(final float picSizeRate) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().setPicSizeRate(picSizeRate);
    }

    public void setPicSize(final int maxScreenWidth, final int maxScreenHeight, final int previewMinWidth, final int previewMinHeight, final int pictureMinWidth, final int pictureMinHeight) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().setPictureSize(maxScreenWidth, maxScreenHeight, previewMinWidth, previewMinHeight, pictureMinWidth, pictureMinHeight);
    }

    public void setPictureRotationDegree(int degree) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().setRotationDegree(degree);
    }

    /**
     * Sorts the list descending by width in place and returns the widest size within the ratio
     * tolerance, or the widest size of all when none fits.
     */
    private Camera.Size getPicMaxSize(List<Camera.Size> sizeList, float expectRatio) {
        Collections.sort(sizeList, new CameraSizeDescendComparator());
        int i = 0;
        for (Camera.Size s : sizeList) {
            if (equalSizeRate(s, expectRatio)) {
                break;
            }
            i++;
        }
        if (i == sizeList.size()) {
            i = 0; //couldn't find a fitting camera size
        }
        return sizeList.get(i);
    }

    /**
     * Preview uses getPropPicSize with a minimum width of 1280, and the picture uses the widest
     * near-16:9 size. Focus prefers continuous-picture, then auto. The stored flash mode is
     * applied only if the camera lists it.
     */
    protected void setPictureCameraParams() {
        if (mCamera != null) {
            Camera.Parameters params = CameraUtils.getCameraParameters(mCamera);
            if (params == null) {
                MCLog.codeLog(TAG, "setPictureCameraParams fail ,params is null");
                return;
            }
            List<Camera.Size> previewSizeList = params.getSupportedPreviewSizes();
            List<Camera.Size> pictureSizeList = params.getSupportedPictureSizes();
            Camera.Size size = getPropPicSize(previewSizeList, PICSIZERATE, 1280);
            Camera.Size picSize = getPicMaxSize(pictureSizeList, PICSIZERATE);
            int width = picSize.width;
            int height = picSize.height;
            params.setPreviewSize(size.width, size.height);
            params.setPictureSize(width, height);
            Log.d(TAG, String.format("picture previewSize Width %d Height %d", width, height));
            if (params.getSupportedFocusModes() != null &&
                    params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (params.getSupportedFocusModes() != null &&
                    params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (params.getSupportedFlashModes() != null &&
                    params.getSupportedFlashModes().contains(mCurrentFlashMode)) {
                params.setFlashMode(mCurrentFlashMode);
            }
            CameraUtils.setCameraParams(mCamera, params);
        }
    }

    /**
     * Logs all supported sizes, and frame rates in debug builds. Preview and picture sizes both
     * come from getPropPicSize. The chosen preview size is also written to the static resolution
     * fields. Focus prefers continuous-video, then auto.
     */
    private void setVideoCameraParams() {
        if (mCamera != null) {
            Camera.Parameters params = CameraUtils.getCameraParameters(mCamera);
            if (params == null) {
                MCLog.codeLog(TAG, "setVideoCameraParams fail ,params is null");
                return;
            }
            List<Camera.Size> supportPreview = params.getSupportedPreviewSizes();
            for (Camera.Size srr : supportPreview) {
                MCLog.i("supportPreviewSize", "width :" + srr.width + "    height : " +
                        srr.height + "    rate  :" + (srr.width * 1.0f / srr.height));
            }
            List<Camera.Size> supportPicture = params.getSupportedPictureSizes();
            for (Camera.Size srr : supportPicture) {
                MCLog.i("supportPictureSize", "width :" + srr.width + "    height : " +
                        srr.height + "    rate  :" + (srr.width * 1.0f / srr.height));
            }
            if (APIEnviroment.getInstance().isDebug()) {
                List<Integer> frameRates = params.getSupportedPreviewFrameRates();
                for (Integer nn : frameRates) {
                    MCLog.i(TAG, "preview frame rate:" + nn);
                }
                List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
                for (int i = 0; i < fpsRanges.size(); ++i) {
                    int[] nn = fpsRanges.get(i);
                    MCLog.i(TAG, "==============================");
                    for (int j = 0; j < nn.length; ++j) {
                        MCLog.i(TAG, "preview fps:" + nn[j]);
                    }
                }
            }
            //获取最接近的尺寸，size宽度不能太小
            Camera.Size size = getPropPicSize(supportPreview, PICSIZERATE, 1280);
            Camera.Size picSize = getPropPicSize(supportPicture, PICSIZERATE, 1280);

            PREVIEW_RESOLUTION_WIDTH = size.width;
            PREVIEW_RESOLUTION_HEIGHT = size.height;

            int width = picSize.width;
            int height = picSize.height;
            params.setPreviewSize(PREVIEW_RESOLUTION_WIDTH, PREVIEW_RESOLUTION_HEIGHT);
            params.setPictureSize(width, height);
            Log.d(TAG, String.format("PreviewSize Width %dx Height %d", width, height));

            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            CameraUtils.setCameraParams(mCamera, params);
        }
    }

    /**
     * The listener is built once and reused. It is enabled only when the device can detect
     * orientation and it is not already on. Preview frames call this repeatedly.
     */
    public void startOrientationEventListen() {
        if (orientationEventListener == null) {
            orientationEventListener = new OrientationEventListener(getContext()) {
                private final int MAX_COUNT = 5;
                private int index = 0;
                private int[] lastRotationValue = new int[MAX_COUNT];
                Camera.CameraInfo lastCameraInfo;

                @Override
                public void onOrientationChanged(int orientation) {
                    // Nothing happens while no camera is open or the orientation is unknown.
                    if (mCamera == null || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                        return;
                    }
                    int rotation;
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    try {
                        Camera.getCameraInfo(cameraId, info);
                        lastCameraInfo = info;
                    } catch (RuntimeException e) {
                        if (lastCameraInfo == null) {
                            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
                            info.orientation = 90;
                        } else {
                            info.facing = lastCameraInfo.facing;
                            info.orientation = lastCameraInfo.orientation;
                        }
                    }
                    // Snaps to the nearest multiple of 90: 44 gives 0, 46 gives 90, and 350 gives
                    // 360, which the % 360 below folds to 0.
                    orientation = (orientation + 45) / 90 * 90;
                    // Front: sensor 270 with device 90 gives (270−90+360)%360 = 180. Back: sensor
                    // 90 with device 90 gives 180.
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        rotation = (info.orientation - orientation + 360) % 360;
                    } else {
                        rotation = (info.orientation + orientation) % 360;
                    }
                    MCLog.i(TAG, "rotation = " + rotation);
                    // Five-slot ring buffer of the latest readings, which starts filled with
                    // zeros.
                    lastRotationValue[index] = rotation;
                    index++;
                    if (index == MAX_COUNT) {
                        index = 0;
                    }
                    calculateDebounceRotation();
                }

                /**
                 * 当倾斜角度较小时，累计表示倾斜的值，首先判断如果超过5次的角度都是横向的，那么就可以判断是横向或者是纵向的手机，
                 * 然后最后一次的值就是判断的值。
                 */
                private void calculateDebounceRotation() {
                    // Acts only when all five stored readings agree: 0 or 180 maps to 90 and any
                    // other value maps to 0, which is then passed to setPictureRotationDegree
                    // (ignored while the camera is not ready).
                    int rotation = lastRotationValue[0];
                    int i = 1;
                    for (; i < MAX_COUNT; i++) {
                        if (rotation == lastRotationValue[i]) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    if (i == MAX_COUNT) {
                        if (rotation == 180 || rotation == 0) {
                            rotation = 90;
                        } else {
                            rotation = 0;
                        }
                        MCLog.i(TAG, "degree = " + rotation);
                        setPictureRotationDegree(rotation);
                    }
                }
            };
        }
        if (!enableOrientationEvent && orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
            enableOrientationEvent = true;
        }
    }

    /**
     * Disabling clears the flag so the next preview frame can enable the listener again.
     */
    public void stopOrientationEventListen() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            enableOrientationEvent = false;
        }
    }

    /**
     * Receives the raw preview buffer that onPreviewFrame reuses for the next frame.
     */
    public interface IPreviewCallback {
        void onPreviewFrame(byte[] data);
    }

    /**
     * Ignores an unchanged mode; otherwise reopens the camera through init so the new mode's
     * parameters apply and the listener is told the result.
     */
    public void switchShootingMode(int shootingMode) {
        if (mCurrentShootingMode == shootingMode) {
            return;
        }
        mCurrentShootingMode = shootingMode;
        releaseCamera();
        init();
    }

    /**
     * Only stores the mode; it takes effect at the next initCamera.
     */
    public void setShootingMode(int mode) {
        mCurrentShootingMode = mode;
    }

    /**
     * The mode is always stored; it reaches the camera now only when the camera is ready, and
     * otherwise through setPictureCameraParams when the camera next opens.
     */
    public void setFlashMode(String flashMode) {
        mCurrentFlashMode = flashMode;
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().setFlashMode(flashMode);
    }

    /**
     * Returns the stored value, which the camera may not support.
     */
    public String getFlashMode() {
        return mCurrentFlashMode;
    }

    public boolean isInit() {
        return bIsInit;
    }
}
