/*
 * Shows a live preview from the legacy android.hardware.Camera API through the base view's GL
 * surface texture, records video with MediaRecorder, and passes still capture, zoom, exposure and
 * flash on to a CapturePictureManager. Surface setup calls init, which sets the texture rotation
 * and runs initCamera: it opens the camera, applies video or picture parameters by shooting mode,
 * attaches the texture and a reusable callback buffer, and starts the preview. The first preview
 * frame sets isPreviewing, and only then does onDrawFrame render. startRecord unlocks the open
 * camera and prepares the recorder through CameraUtils before starting it. releaseCamera clears
 * bIsInit, and the public zoom, exposure, flash and capture methods return early while it is
 * false.
 */
package com.dianping.video.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.dianping.util.CameraLogTag;
import com.dianping.util.exception.ExceptionUtils;
import com.dianping.video.log.CodeLogManager;
import com.dianping.video.manager.CapturePictureManager;
import com.dianping.video.util.CameraUtils;
import com.dianping.video.util.DeviceModelUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.meituan.android.paladin.PaladinResources;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class DPVideoRecordView extends DPVideoBaseView implements Camera.PreviewCallback {
    /**
     * Shooting modes read by initCamera to choose between the video and the picture parameter
     * paths.
     */
    public static final int PICTURE_SHOOTING_MODE = 1;
    public static final int VIDEO_SHOOTING_MODE = 0;
    /**
     * Target aspect ratio of about 1.778; sizes within 0.2 of it count as matching in
     * equalSizeRate.
     */
    private static final float PICSIZERATE = 16f / 9f;
    private static final String TAG = "DPVideoRecordView";
    /**
     * Static, so every instance shares these values; setVideoCameraParams overwrites them with the
     * chosen preview size, and getVideoWidth and getVideoHeight report them to the base view.
     */
    public static int PREVIEW_RESOLUTION_WIDTH;
    public static int PREVIEW_RESOLUTION_HEIGHT;
    static {
        PaladinResources.register("3a23100eccedc228a2dded5e125839c8");
        PREVIEW_RESOLUTION_WIDTH = 1280;
        PREVIEW_RESOLUTION_HEIGHT = 720;
    }

    protected Camera mCamera;
    private boolean isPreviewing;
    /**
     * Preview callback buffer of width * height * 3 / 2 bytes, allocated only on the first
     * initCamera that gets parameters and reused after that.
     */
    private byte[] mCallbackBuffer;
    protected int cameraId;
    protected int mRotationDegree = 0;
    private String mRecordVideoPath;
    private Size mFrontCameraMaxSize;

    /**
     * Passed unchanged to CameraUtils.prepareRecorder when recording starts.
     */
    private int bitrate = 44100;
    private int channels = 1;
    /**
     * 91 and 181 lie outside valid latitude and longitude, so initRecord skips setLocation until
     * setLocation supplies values in range.
     */
    protected float latitude = 91;
    protected float longitude = 181;
    /**
     * True only after initCamera succeeds; releaseCamera sets it back to false.
     */
    private boolean bIsInit = false;
    private CapturePictureManager mCameraManager;

    /**
     * Created with the view; releaseRecord sets it to null, and initRecord creates a new one on
     * the next recording.
     */
    private MediaRecorder mMediaRecorder = new MediaRecorder();
    private int mCurrentShootingMode = VIDEO_SHOOTING_MODE;
    private String mCurrentFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    public DPVideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String strVideoPath) {
        // A null or empty path is ignored, and any path set earlier is kept.
        if (TextUtils.isEmpty(strVideoPath)) {
            return;
        }
        mRecordVideoPath = strVideoPath;
    }

    public boolean startRecord() {
        // Opens the camera lazily if it was never set up or has been released since.
        if (!bIsInit)
            init();

        try {
            boolean initRecord = initRecord();

            // initRecord returns false when no camera is open; then nothing starts and false is
            // returned.
            if(initRecord){
                long time = System.currentTimeMillis();
                mMediaRecorder.start();
                Log.d(TAG, " mMediaRecorder.start() cost=" + (System.currentTimeMillis() - time));
            }

            return initRecord;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setParams(int channels, int bitrate) {
        this.channels = channels;
        this.bitrate = bitrate;
    }

    public void setLocation(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public boolean stopRecord() {
        try {
            // Listeners and the preview display are cleared before stop; an exception from stop,
            // such as when nothing was started, is logged and gives false.
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            mMediaRecorder.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void exitRecord() {
        // Order matters: the recorder is stopped and released before the camera it uses is
        // released.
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
        // Pending capture is cancelled when a camera is open or the view was never initialised;
        // getCameraManager creates the manager if there is none.
        if (mCamera != null || !bIsInit) {
            getCameraManager().cancelCapture();
        }
        releaseRecord();
        CodeLogManager.getInstance().infoWithTag(DPVideoRecordView.class, TAG, "releaseCamera start");
        releaseCamera();
        CodeLogManager.getInstance().infoWithTag(DPVideoRecordView.class, TAG, "releaseCamera end");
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

    public Size getFrontCameraMaxSize() {
        return mFrontCameraMaxSize;
    }

    /**
     * Sets the rotation for the current cameraId, opens the camera and stores the result in
     * bIsInit.
     */
    private boolean init() {
        makeSureRotation();

        // The context must be an Activity for this cast to work; initCamera relies on the same
        // cast.
        Log.d(TAG, " CameraDisplayOrientation = " + CameraUtils.getDisplayOrientation((Activity) getContext(), cameraId));
        CodeLogManager.getInstance().infoWithTag(DPVideoRecordView.class, TAG, "initCamera start");
        boolean isSuccess = initCamera();
        CodeLogManager.getInstance().infoWithTag(DPVideoRecordView.class, TAG, "initCamera end");
        Log.d("initcamera", "old camera api    " + isSuccess);

        bIsInit = isSuccess;
        return isSuccess;
    }

    public void switchCamera() {
        // Toggles between back and front; the old camera is released before the other one is
        // opened.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Log.d(TAG, "switchCamera cameraId = " + cameraId);
        releaseCamera();
        makeSureRotation();
        // The front camera image is flipped through flipVideo, with the Nexus 6P using the first
        // flag instead of the second; the back camera is not flipped.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (DeviceModelUtils.isNexus6P()) {
                flipVideo(true, false);
            } else {
                flipVideo(false, true);
            }
        } else {
            flipVideo(false, false);
        }
        bIsInit = initCamera();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Until onPreviewFrame has run, frames are only taken from the texture and not drawn; a
        // RuntimeException from updateTexImage is logged and the frame is skipped.
        if (!isPreviewing) {
            try {
                // 预览开始前只更新纹理，不进行渲染
                mSurfaceTexture.updateTexImage();
            } catch (RuntimeException e) {
                CodeLogManager.getInstance().info(DPVideoRecordView.class, ExceptionUtils.toLogString(e));
            }
            return;
        }
        super.onDrawFrame(gl);
    }

    public int getCameraId() {
        return cameraId;
    }

    private void makeSureRotation() {
        // Back camera uses 90 degrees, except on the Nexus 5X where it uses 270; the front camera
        // uses 270. Any other id leaves mRotation as it was.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mRotation = Rotation.ROTATION_90;
            if (DeviceModelUtils.isNexus5X()) {
                mRotation = Rotation.ROTATION_270;
            }
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mRotation = Rotation.ROTATION_270;
        }
    }

    /**
     * 初始化相机
     */
    protected boolean initCamera() {
        // Parameters are applied before the preview texture is attached and the preview is
        // started; any exception gives false.
        try {
            mCamera = Camera.open(cameraId);
            // Fails when the surface texture is not ready yet, so this only works after the base
            // view has created it.
            if (mCamera == null || mSurfaceTexture == null) {
                return false;
            }
            if (mCurrentShootingMode == VIDEO_SHOOTING_MODE) {
                //设置录像的相机参数
                setVideoCameraParams();
            } else {
                //设置拍照的的相机参数
                setPictureCameraParams();
            }
            mCamera.setDisplayOrientation(CameraUtils.getDisplayOrientation((Activity) getContext(), cameraId));
            mCamera.setPreviewTexture(mSurfaceTexture);
            Camera.Parameters params = CameraUtils.getCameraParameters(mCamera);
            // Example: a 1280x720 preview gives 1280 * 720 * 3 / 2 = 1382400 bytes. The buffer is
            // not resized on later calls.
            if (mCallbackBuffer == null && params != null) {
                mCallbackBuffer = new byte[params.getPreviewSize().width * params.getPreviewSize().height * 3 / 2];
            }
            // With buffered callbacks the camera fills only queued buffers, so onPreviewFrame puts
            // this single buffer back after every frame.
            mCamera.addCallbackBuffer(mCallbackBuffer);
            mCamera.setPreviewCallbackWithBuffer(this);
            mCamera.startPreview();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setVideoCameraParams() {
        if (mCamera != null) {
            Camera.Parameters mParams = CameraUtils.getCameraParameters(mCamera);
            if (mParams == null) {
                CodeLogManager.getInstance().debug(DPVideoRecordView.class, "setVideoCameraParams fail ,params is null");
                return;
            }
            // The supported sizes, frame rates and fps ranges are only logged here; only the size
            // lists feed the choice below.
            List<Size> listPreviewSize = mParams.getSupportedPreviewSizes();
            for (Camera.Size size : listPreviewSize) {
                Log.d("supportPreviewSize", "width :" + size.width + "    height : " + size.height + "    rate  :" + ((float) (size.width) * 1.0f / size.height));
            }
            List<Size> listPicSize = mParams.getSupportedPictureSizes();
            for (Camera.Size size : listPicSize) {
                Log.d("supportPictureSize", "width :" + size.width + "    height : " + size.height + "    rate  :" + ((float) (size.width) * 1.0f / size.height));
            }

            List<Integer> frameRate = mParams.getSupportedPreviewFrameRates();
            Iterator<Integer> itFps = frameRate.iterator();
            while (itFps.hasNext()) {
                Integer val = itFps.next();
                Log.d(TAG, "preview frame rate:" + val);
            }
            List<int[]> fpsRange = mParams.getSupportedPreviewFpsRange();
            for (int i = 0; i < fpsRange.size(); ++i) {
                int[] f = fpsRange.get(i);
                Log.d(TAG, "==============================");
                for (int j = 0; j < f.length; ++j) {
                    Log.d(TAG, "preview fps:" + f[j]);
                }
            }


            // Both sizes must be at least 1280 wide and close to 16:9; if none fits, the narrowest
            // supported size is used.
            Size adjustCamPreviewSize = getPropPicSize(listPreviewSize, PICSIZERATE, 1280);
            Size picSize = getPropPicSize(listPicSize, PICSIZERATE, 1280);

            // This changes the static resolution seen by every instance and by the base view's
            // video size getters.
            PREVIEW_RESOLUTION_WIDTH = adjustCamPreviewSize.width;
            PREVIEW_RESOLUTION_HEIGHT = adjustCamPreviewSize.height;

            int currentPicWidth = picSize.width;
            int currentPicHeight = picSize.height;

            mParams.setPreviewSize(PREVIEW_RESOLUTION_WIDTH, PREVIEW_RESOLUTION_HEIGHT);
            mParams.setPictureSize(currentPicWidth, currentPicHeight);
            Log.d(TAG, String.format("PreviewSize Width %dx Height %d", currentPicWidth, currentPicHeight));
            // Prefers continuous video focus, falls back to auto, and leaves the focus mode
            // unchanged if neither is supported.
            if (mParams.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (mParams.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            CameraUtils.setCameraParameters(mCamera, mParams);
        }
    }

    /**
     * Sorts the list in place by ascending width and returns the first size that is at least
     * minWidth wide and matches bestRate; if none does, index 0 (the narrowest) is used. Example:
     * 640x480, 1280x720 and 1920x1080 with minWidth 1280 gives 1280x720, because 640 is too
     * narrow.
     */
    private Size getPropPicSize(List<Size> listSize, float bestRate, int minWidth) {
        Collections.sort(listSize, new CameraSizeComparator());

        int index = 0;
        for (Size size : listSize) {
            if (size.width >= minWidth && equalSizeRate(size, bestRate)) {
                break;
            }
            index++;
        }
        if (index == listSize.size()) {
            index = 0;
        }

        return listSize.get(index);
    }

    /**
     * Example: 1280x720 gives 1.778 and matches 16:9; 1440x1080 gives 1.333 and does not;
     * 2160x1080 gives 2.0, which is 0.222 away and does not match either.
     */
    private boolean equalSizeRate(Size size, float rate) {
        float r = (float) (size.width) / (float) (size.height);
        if (Math.abs(r - rate) < 0.2)
            return true;
        else {
            return false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The first delivered frame turns rendering on in onDrawFrame.
        isPreviewing = true;
        // The buffer is queued again so the camera has somewhere to write the next frame; after
        // release mCamera is null and nothing is queued.
        if (mCamera != null)
            mCamera.addCallbackBuffer(data);
    }

    public void setRotationDegree(int degree) {
        mRotationDegree = degree;
    }

    /**
     * 初始化录像
     */
    private boolean initRecord() throws IOException {
        if (mCamera == null) {
            return false;
        }
        try {
            // The camera has to be unlocked before MediaRecorder can use it; a failure here is
            // logged and setup continues anyway.
            mCamera.unlock();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Creates a new recorder when releaseRecord has dropped the old one.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        // Location is written only when both values are in range, so the defaults of 91 and 181
        // skip it.
        if (latitude <= 90 && latitude >= -90 && longitude <= 180 && longitude >= -180) {
            mMediaRecorder.setLocation(latitude, longitude);
        }

        CameraUtils.prepareRecorder(mMediaRecorder, mCamera, mRecordVideoPath, mRotationDegree, channels, bitrate, cameraId);
        return true;
    }

    /**
     * 释放相机
     */
    protected void releaseCamera() {
        if (mCamera != null) {
            try {
                // stopPreview has its own try, so the callbacks are still cleared and the camera
                // still released if stopping fails.
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing this makes onDrawFrame stop rendering until frames arrive again.
            isPreviewing = false;
            try {
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.release();
                mCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The manager is dropped along with the camera; getCameraManager creates a new one
            // next time.
            mCameraManager = null;

            Log.d(TAG, "releaseCamera");
        }
        // Cleared even when no camera was open, so the public methods gated by bIsInit stay
        // disabled.
        bIsInit = false;
    }

    private void releaseRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        // Setting the field to null lets initRecord build a fresh recorder; a failed release
        // leaves the field set.
        mMediaRecorder.setOnErrorListener(null);
        try {
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回CapturePictureManager
     */
    public CapturePictureManager getCameraManager() {
        // Created lazily; the current camera, screen size and cameraId are pushed to it on every
        // call, so it follows camera switches and reopens.
        if (mCameraManager == null) {
            mCameraManager = new CapturePictureManager(getContext().getApplicationContext());
        }
        mCameraManager.setCamera(mCamera);
        // The manager is given the screen dimensions as its preview size, not the camera preview
        // size chosen above.
        mCameraManager.setPreviewSize(CameraLogTag.getScreenWidth(getContext()), CameraLogTag.getScreenHeight(getContext()));
        mCameraManager.setCameraId(cameraId);
        return mCameraManager;
    }

    /**
     * 对外提供拍摄方法
     *
     * @param options  拍照配置参数类
     * @param listener 拍照的callback
     */
    public void takePicture(CapturePictureManager.CaptureOptions options, CapturePictureManager.CaptureListener listener) {
        // Does nothing while no camera is open or initialisation has not succeeded; the other
        // overloads and setters below use the same check.
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().takePicture(options, listener);
    }

    /**
     * @param filePath 拍照输出的位置
     * @param listener 拍照的callback
     */
    @Deprecated
    public void takePicture(String filePath, CapturePictureManager.CaptureListener listener) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().takePicture(filePath, listener);
    }

    /**
     * @param originalPath 拍照原始输出的位置
     * @param listener     拍照的callback
     * @param parentPath   拍照后的输出位置
     */
    @Deprecated
    public void takePicture(String originalPath, CapturePictureManager.CaptureListener listener, String parentPath) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().takePicture(originalPath, listener, parentPath);
    }

    @Deprecated
    public void takePicture(String originalPath, CapturePictureManager.CaptureListener listener, String parentPath, float maxRate) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().takePicture(originalPath, listener, parentPath);
    }

    /**
     * 通过设置flash模式拍照
     *
     * @param originalPath 原始照片的输出路径
     * @param parentPath   处理完后图片输出的路径
     * @param listener     拍照回调.
     */
    @Deprecated
    public void takePicture(String originalPath, String parentPath, CapturePictureManager.CaptureListener listener) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().takePictureWithFlash(originalPath, parentPath, listener);
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        super.setSurfaceSize(width, height);
    }

    /**
     * 设置zoom倍数
     *
     * @param zoom 照片放大倍数
     */
    public void setZoom(float zoom) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().setZoom(zoom);
    }

    /**
     * 获取当前相机的zoom值
     *
     * @return 图片放大倍数
     */
    public float getZoom() {
        if (mCamera == null || !bIsInit) {
            return 0;
        }
        return getCameraManager().getZoom();
    }

    /**
     * 设置曝光补偿倍数
     *
     * @param exposure 0.0f-1.0f之间,得到照片曝光补偿倍数
     */
    public void setExposureCompensation(float exposure) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        // Clamps into 0 to 1 before passing it on: 1.5 becomes 1 and -0.2 becomes 0.
        if (exposure > 1) {
            exposure = 1;
        } else if (exposure < 0) {
            exposure = 0;
        }
        getCameraManager().setExposure(exposure);
    }

    /**
     * 获取当前设置的曝光补偿值
     *
     * @return 当前曝光补偿值
     */
    public float getExposureCommpensation() {
        if (mCamera == null || !bIsInit) {
            return 0;
        }
        return getCameraManager().getExposure();
    }

    /**
     * 设置照片宽高比
     *
     * @param picSizeRate (pic.width/pic.height)
     */
    public void setPicSizeRate(float picSizeRate) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().setAspectRatio(picSizeRate);
    }

    /**
     * 设置显示区域及裁剪后的尺寸
     *
     * @param showViewLeft   显示区域左边
     * @param showViewTop    显示区域顶边
     * @param showViewRight  显示区域右边
     * @param showViewBottom 显示区域底边
     * @param width          裁剪后的宽度
     * @param height         裁剪后的高度
     */
    public void setPicSize(int showViewLeft, int showViewTop, int showViewRight, int showViewBottom, int width, int height) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().setCropRegion(showViewLeft, showViewTop, showViewRight, showViewBottom, width, height);
    }

    /**
     * 设置拍照保存文件的方向
     *
     * @param degree 方向角度
     */
    public void setPictureRotationDegree(int degree) {
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().setRotation(degree);
    }

    /**
     * Sorts in place by descending width and returns the widest size that matches bestRate, with
     * no minimum width; if none matches, the widest size overall is used.
     */
    private Size getPicMaxSize(List<Size> listSize, float bestRate) {
        Collections.sort(listSize, new CameraSizeDescendComparator());
        int index = 0;
        for (Size size : listSize) {
            if (equalSizeRate(size, bestRate)) {
                break;
            }
            index++;
        }
        if (index == listSize.size()) {
            index = 0;
        }
        return listSize.get(index);
    }

    /***
     * 设置拍照的相机参数
     */
    protected void setPictureCameraParams() {
        if (mCamera != null) {
            Camera.Parameters mParams = CameraUtils.getCameraParameters(mCamera);
            if (mParams == null) {
                CodeLogManager.getInstance().debug(DPVideoRecordView.class, "setPictureCameraParams fail ,params is null");
                return;
            }
            List<Size> listPreviewSize = mParams.getSupportedPreviewSizes();
            List<Size> listPicSize = mParams.getSupportedPictureSizes();
            // The preview follows the same rule as in video mode, but the picture size is the
            // largest one near 16:9.
            Size previewSize = getPropPicSize(listPreviewSize, PICSIZERATE, 1280);
            Size picSize = getPicMaxSize(listPicSize, PICSIZERATE);


            int currentPicWidth = picSize.width;
            int currentPicHeight = picSize.height;

            mParams.setPreviewSize(previewSize.width, previewSize.height);
            mParams.setPictureSize(currentPicWidth, currentPicHeight);
            Log.d(TAG, String.format("picture previewSize Width %d Height %d", currentPicWidth, currentPicHeight));

            // Prefers continuous picture focus, then auto; the null checks cover devices that
            // report no focus modes.
            if (mParams.getSupportedFocusModes() != null && mParams.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (mParams.getSupportedFocusModes() != null && mParams.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // 设置闪光灯
            if (mParams.getSupportedFlashModes() != null && mParams.getSupportedFlashModes().contains(mCurrentFlashMode)) {
                mParams.setFlashMode(mCurrentFlashMode);
            }

            CameraUtils.setCameraParameters(mCamera, mParams);
        }
    }

    /**
     * 切换拍摄模式 0录像 1拍照
     */
    public void switchShootingMode(int shootingMode) {
        // Does nothing if the mode is already set; otherwise the camera is reopened so the new
        // mode's parameters are applied.
        if (mCurrentShootingMode == shootingMode) {
            return;
        }
        mCurrentShootingMode = shootingMode;
        releaseCamera();
        init();
    }

    /**
     * 设置拍摄模式 0录像 1拍照
     */
    public void setShootingMode(int shootingMode) {
        // Only stores the mode; it takes effect the next time initCamera runs.
        mCurrentShootingMode = shootingMode;
    }

    /**
     * 设置闪光灯
     */
    public void setFlashMode(String flashMode) {
        // Stored before the guard, so the mode is remembered and applied by setPictureCameraParams
        // even when no camera is open now.
        mCurrentFlashMode = flashMode;
        if (mCamera == null || !bIsInit) {
            return;
        }
        getCameraManager().setFlashMode(flashMode);
    }

    /**
     * 尺寸按宽度升序排序
     */
    private class CameraSizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Compares widths only; sizes with equal width count as equal and keep their order,
            // since Collections.sort is stable.
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * 尺寸按宽度降序排序
     */
    private class CameraSizeDescendComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                // Reverses the ascending comparator, so wider sizes sort first.
                return -1;
            }
            return 1;
        }
    }
}
