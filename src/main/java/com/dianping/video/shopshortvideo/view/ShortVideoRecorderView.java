/*
 * A LinearLayout that shows a camera preview in a PreviewTextureView, records it to a file with
 * MediaRecorder and handles tap-to-focus with a shrinking indicator. When the texture's surface
 * becomes available the camera is opened, sized and previewed at once, unless the is_open_camera
 * attribute is false, in which case record() opens it later on the saved surface. record() then
 * unlocks the camera, configures and prepares the recorder and starts it on a background task;
 * stop() stops and releases the recorder and then the camera. setRecordVideoFile must be called
 * before recording and setPreviewWidth before taps, since the output path and the tap mapping read
 * those fields.
 */
package com.dianping.video.shopshortvideo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 视频拍摄录制自定义控件
 */
public class ShortVideoRecorderView extends LinearLayout implements Camera.AutoFocusCallback, Camera.PreviewCallback,
        MediaRecorder.OnErrorListener {
    static {
        b.a("d940cbd6a1325f0a7a6909c32df49bfa");
    }

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * md帧率
     */
    private int mFrameFps = 20000;
    /**
     * Starts from the video_width and video_height attributes and is replaced by the picture size
     * setCameraParams picks.
     */
    private int mWidth;
    private int mHeight;
    /**
     * 预览用的TextureView
     */
    private PreviewTextureView mPreviewTextureView;
    /**
     * 用于TextureView绘制的SurfaceTexture
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * 摄像头对象
     */
    private Camera mCamera;
    /**
     * 预览用的分辨率
     */
    private int mPreviewResolutionWidth = 640;
    private int mPreviewResolutionHeight = 480;
    /**
     * MediaRecorder
     */
    private MediaRecorder mMediaRecorder;
    /**
     * 录制文件对象
     */
    private File mRecordVideoFile = null;
    /**
     * FrameLayout的预览父容器对象
     */
    private FrameLayout mPreviewFrameLayout;
    /**
     * Indicator from the previous tap, kept so its animation can be cleared when a new tap
     * arrives.
     */
    private View mPreFocusAnimationView;
    /**
     * Width in pixels used to normalize tap positions; stays 0 until setPreviewWidth is called.
     */
    private int mPreviewWidth;
    /**
     * Target width-to-height ratio for chosen sizes, and the assumed preview height-to-width ratio
     * when mapping taps.
     */
    private static final float PICSIZERATE = 4.0f / 3;
    /**
     * From the is_open_camera attribute, default true: whether the camera opens as soon as the
     * surface is available.
     */
    private boolean isOpenCamera;

    @SuppressLint("NewApi")
    public ShortVideoRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        //处理自定义属性值
        TypedArray a =
                context.obtainStyledAttributes(attrs, new int[] {
                        R.attr.is_open_camera, R.attr.record_max_time, R.attr.video_height,R.attr.video_width}, defStyleAttr, 0);
        // Indexes follow the attribute array above: 3 is video_width, 2 is video_height, 0 is
        // is_open_camera.
        mWidth = a.getInteger(3,320);
        mHeight = a.getInteger(2,240);
        isOpenCamera = a.getBoolean(0,true);
        LayoutInflater.from(context).inflate(
                b.a(R.layout.ugc_short_video_recorder_view), this);
        //初始化预览相关
        mPreviewFrameLayout = (FrameLayout) findViewById(R.id.ugc_short_video_recorder_layout);
        mPreviewTextureView = (PreviewTextureView) findViewById(R.id.preview_view);
        mPreviewTextureView
                .setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                                          int height) {
                        // The surface is kept even when the camera stays closed, so record() can
                        // attach a camera to it later.
                        mSurfaceTexture = surface;
                        if(!isOpenCamera){
                            return;
                        }
                        initCameraAndViewSize();
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning false tells TextureView not to release the SurfaceTexture
                        // itself on destruction.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                                            int height) {

                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
        a.recycle();
    }

    public ShortVideoRecorderView(Context context) {
        this(context, null);
    }

    public ShortVideoRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * An IOException from attaching the preview texture is only printed, and adapterViewSize still
     * runs with the sizes setCameraParams handed over.
     */
    public void initCameraAndViewSize() {
        try {
            initCameraForTextureView();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPreviewTextureView.adapterViewSize();

    }

    /**
     * Only one buffer is queued, so handing it straight back is what lets the next frame arrive;
     * with setPreviewCallbackWithBuffer, frames that come while no buffer is queued are dropped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        /**
         * Camera.PreviewCallback回调函数主要是为了接收每一帧的预览数据，如进行人脸识别，
         * 或是设定的帧数不高时，在onPreviewFrame里自己做个延时在去调用Camera.addCallbackBuffer()
         * 后者进行此帧数据的显示，但是要注意，Camera.addCallbackBuffer()的作用和意义
         */
        camera.addCallbackBuffer(data);
    }

    /**
     * 初始化摄像头，TextureView获取到SurfaceTexture实例以后下发Camera对象
     *
     * @throws IOException
     */
    public void initCameraForTextureView() throws IOException {
        // A camera held from an earlier call is released before opening again.
        if (mCamera != null) {
            freeCameraResource();
        }
        try {
            // Opens the first back-facing camera; on devices without one it returns null, and the
            // check below ends setup.
            mCamera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            freeCameraResource();
        }
        if (mCamera == null) {
            return;
        }
        // Must run before the buffer is sized, as it replaces the preview resolution used below.
        setCameraParams();
        //兼容Nexus 5X
        if ("Nexus 5X".equals(Build.MODEL)) {
            // Turns the preview a quarter turn for portrait; this one device model gets the
            // opposite quarter turn.
            mCamera.setDisplayOrientation(270);
        }else {
            mCamera.setDisplayOrientation(90);
        }
        mCamera.setPreviewTexture(mSurfaceTexture);
        // Sized for 12 bits per pixel, as in the default NV21 preview format: 640x480 gives 460800
        // bytes.
        byte[] callBackBuffer =
                new byte[mPreviewResolutionWidth * mPreviewResolutionHeight * 3 / 2];
        // 这里设置的缓冲区的大小必须预览格式一致，才能正常回调数据给客户端
        mCamera.addCallbackBuffer(callBackBuffer);
        mCamera.setPreviewCallbackWithBuffer(this);
        mCamera.startPreview();
    }

    private void setCameraParams() {
        if (mCamera != null) {
            Parameters parameters = mCamera.getParameters();

            List<Size> previewSizes = parameters.getSupportedPreviewSizes();
            for (Size size : previewSizes) {
                Log.d("supportPreviewSize", "width :" + size.width + "    height : " + size.height + "    rate  :" + size.width * 1.0f / size.height);
            }
            List<Size> szies = parameters.getSupportedPictureSizes();
            for (Size size : szies) {
                Log.d("supportPictureSize", "width :" + size.width + "    height : " + size.height + "    rate  :" + size.width * 1.0f / size.height);
            }
            // Picks the smallest near-4:3 preview size at least 640 wide and the smallest near-4:3
            // picture size at least 320 wide.
            Size pictureSize = getPropPicSize(previewSizes, PICSIZERATE, 640);
            Size videoSize = getPropPicSize(szies, PICSIZERATE, 320);

            mPreviewResolutionWidth = pictureSize.width;
            mPreviewResolutionHeight = pictureSize.height;
            mWidth = videoSize.width;
            mHeight = videoSize.height;
            parameters.setPreviewSize(mPreviewResolutionWidth, mPreviewResolutionHeight);
            parameters.setPictureSize(mWidth, mHeight);
            // Continuous-video focus is preferred; when neither mode is supported the camera keeps
            // its current mode.
            if (parameters.getSupportedFocusModes().contains(
                    Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (parameters.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            }

            //TODO 错误兼容
            try {
                mCamera.setParameters(parameters);
            }catch (Exception e){
                mCamera.setParameters(parameters);
            }
            // The picture size is passed with width and height swapped, matching the quarter-turn
            // display orientation.
            adapterPreviewSize(mHeight,mWidth);
        }

    }

    /**
     * Orders sizes by width ascending only; equal widths compare equal, so the stable
     * Collections.sort keeps their original order.
     */
    public class CameraSizeComparator implements Comparator<Size> {
        @Override
        public int compare(Size sizeLeft, Size sizeRight) {
            if (sizeLeft.width == sizeRight.width) {
                return 0;
            } else if (sizeLeft.width > sizeRight.width) {
                return 1;
            } else {

                return -1;
            }
        }
    }

    /**
     * Sorts the list in place, then returns the first size meeting both the width floor and the
     * ratio test: for 320x240, 640x360, 640x480, 1280x720 with minWidth 640 and 4/3, 320x240 is
     * too narrow, 640x360 (1.778) is off ratio, and 640x480 is returned.
     */
    public Size getPropPicSize(List<Size> list, float th,int minWidth){
        Collections.sort(list, new CameraSizeComparator());

        int i = 0;
        for(Size s:list){
            if((s.width >= minWidth) && equalSizeRate(s, th)){
                break;
            }
            i++;
        }
        // With no match the smallest width wins; an empty list leaves i at 0 equal to its size, so
        // get(0) throws IndexOutOfBoundsException.
        if(i == list.size()){
            i = 0;//如果没找到，就选最小的size
        }
        return list.get(i);
    }

    public boolean equalSizeRate(Size s, float rate){
        float r = (float)(s.width)/(float)(s.height);
        // Absolute tolerance of 0.2: against 4/3 (1.333) it accepts 3:2 (1.5) and rejects 16:9
        // (1.778).
        if(Math.abs(r - rate) < 0.2)
        {
            return true;
        }
        else{
            return false;
        }
    }

    private void adapterPreviewSize(int width, int height) {
        // Uses this layout's own current size as the target; before layout both are 0, and
        // PreviewTextureView then keeps default measuring and skips the transform.
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        mPreviewTextureView.setAdapterSize(screenWidth, screenHeight);
        mPreviewTextureView.setPreviewWidth(width);
        mPreviewTextureView.setPreviewHeight(height);
    }

    private void freeCameraResource() {
        if (mCamera != null) {
            // Preview is stopped and both callbacks dropped before release; nulling the field
            // makes repeat calls do nothing and tells later code no camera is held.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.release();
            mCamera = null;
        }
    }

    @SuppressLint("NewApi")
    private void initRecord() throws IOException {
        try {
            // Unlocking hands the camera to MediaRecorder; with no camera open this throws, which
            // is logged and ends setup before the recorder is touched.
            mCamera.unlock();
        }catch (Exception ex){
            Log.e("recorder", ex.getMessage());
            return;
        }
        // Stops a recorder left from a previous take before it is reset and reused.
        stopRecord();

        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        // Returns a reused recorder to its initial state, so each take is configured from scratch.
        mMediaRecorder.reset();
        if (mCamera != null) {
            mMediaRecorder.setCamera(mCamera);
        }
        mMediaRecorder.setOnErrorListener(this);
        //setOrientationHint(90)方法会旋转输出的视频，
        //但并不会旋转预览视频。要旋转预览视频，
        //需使用setDisplayOrientation()。
        CamcorderProfile cameraProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
        // Sources must be set before setProfile, which applies the output format and encoders of
        // the QVGA (320x240) profile.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        mMediaRecorder.setProfile(cameraProfile);
        //Nexus 5X 使用不同的方向
        if ("Nexus 5X".equals(Build.MODEL)) {
            // The output rotation matches the display orientation chosen in
            // initCameraForTextureView for the same device check.
            mMediaRecorder.setOrientationHint(270);
        }
        else{
            mMediaRecorder.setOrientationHint(90);
        }
        // setRecordVideoFile must have been called; a null file throws NullPointerException here.
        mMediaRecorder.setOutputFile(mRecordVideoFile.getAbsolutePath());
        mMediaRecorder.prepare();

        // start runs on a background task, so record() returns before recording has begun.
        new ShortVideoTask().execute();
    }

    //异步启动录制
    class ShortVideoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Holds the view's monitor, the same one synchronized stop() takes, so a start and
                // a stop never run at once; if stop has already nulled the recorder, nothing
                // starts.
                synchronized (ShortVideoRecorderView.this) {
                    if (mMediaRecorder != null) {
                        mMediaRecorder.start();
                    }
                }
            }
            catch (IllegalStateException e) {
                // Failures to start are only printed; the caller is not told.
                e.printStackTrace();
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 开始录制视频
     */
    public void record() {
        try {
            // With is_open_camera false the camera was not opened with the surface, so it is
            // opened here on the saved surface; otherwise the earlier camera is reused.
            if (!isOpenCamera){
                initCameraForTextureView();
            }
            initRecord();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束录制
     */
    public synchronized void stop() {
        // The recorder is stopped and released before the camera it draws from is freed.
        stopRecord();
        releaseRecord();
        freeCameraResource();
    }

    private void releaseRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            try {
                mMediaRecorder.release();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when release throws, so the next take builds a new recorder.
        mMediaRecorder = null;
    }

    public void stopRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            try {
                // stop throws when the recorder was never started or got no data; such errors are
                // only printed and the object is left for releaseRecord.
                mMediaRecorder.stop();
            }catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setRecordVideoFile(File mRecordVideoFile) {
        this.mRecordVideoFile = mRecordVideoFile;
    }

    /**
     * The focus result is ignored; autoFocus calls from onTouchEvent end here.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Resets the failed recorder to idle; it stays in mMediaRecorder, and the next initRecord
        // reuses and reconfigures it.
        if (mr != null) {
            try {
                mr.reset();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a 250x250 indicator centered on the tap by offsetting it half its size, shrinks it to
     * half scale over one second with an overshoot, and removes it from the preview container when
     * the animation ends.
     */
    private void startCameraFocusAnimation(float x, float y) {
        // Only the previous indicator's animation is cleared here.
        if (mPreFocusAnimationView != null) {
            mPreFocusAnimationView.clearAnimation();
        }
        final ImageView mFocusImageView = new ImageView(mContext);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(250, 250);
        mFocusImageView.setLayoutParams(layout);
        mFocusImageView.setX(x - 125);
        mFocusImageView.setY(y - 125);
        mFocusImageView.setImageDrawable(getResources().getDrawable(
                b.a(R.drawable.ugc_short_video_record_pic_foucs)));
        mPreFocusAnimationView = mFocusImageView;
        mPreviewFrameLayout.addView(mFocusImageView);
        //动画 中心点都为中心
        ScaleAnimation animation =
                new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.ABSOLUTE, x, Animation.ABSOLUTE,
                        y);
        animation.setDuration(1000);
        animation.setInterpolator(new OvershootInterpolator());// 超过一点弹回来
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPreviewFrameLayout.removeView(mFocusImageView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFocusImageView.startAnimation(animation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 摄像头未打开时不处理对焦
        if (event.getAction() == MotionEvent.ACTION_DOWN && mCamera != null) {
            Rect focusRect = calculateTapArea(event.getRawX(), event.getRawY(), 1f);
            Rect meteringRect = calculateTapArea(event.getRawX(), event.getRawY(), 1.5f);
            Parameters parameters = mCamera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Camera.Area(focusRect, 600));
                parameters.setFocusAreas(focusAreas);
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                meteringAreas.add(new Camera.Area(meteringRect, 600));
                parameters.setMeteringAreas(meteringAreas);
            }
            // Pending autofocus is cancelled before the new areas are applied and a fresh focus is
            // started.
            mCamera.cancelAutoFocus();
            mCamera.setParameters(parameters);
            mCamera.autoFocus(this);
            // The indicator uses view-local coordinates, while the areas above come from raw
            // screen coordinates.
            startCameraFocusAnimation(event.getX(), event.getY());
        }
        // The event still goes to default handling, whose result is returned.
        return super.onTouchEvent(event);
    }


    private Rect calculateTapArea(float x, float y, float coefficient) {
        // Coefficient 1 gives 200 units and 1.5 gives 300, out of the 2000-wide camera area space.
        int focusAreaSize = Float.valueOf(200 * coefficient).intValue();

        // Maps the tap into the camera's -1000..1000 space, taking the preview as mPreviewWidth
        // wide and 4/3 as tall: width 1080 and tap (540, 720) give (0, 0), the center.
        float normalizedX = x / mPreviewWidth * 2000 - 1000;
        float normalizedY =
                y / (mPreviewWidth * PICSIZERATE) * 2000 - 1000;

        int halfAreaSize = focusAreaSize / 2;

        // The display is rotated a quarter turn, so the screen axes map to swapped sensor axes.
        boolean reversed = "Nexus 5X".equals(Build.MODEL);
        int centerX = (int) (reversed ? -normalizedY : normalizedY);
        int centerY = (int) (reversed ? normalizedX : -normalizedX);

        // Keeps the box inside -1000..1000; right and bottom build on the clamped left and top, so
        // a center of -1000 gives -1000..-800 (200 wide) while a center of 1000 gives 900..1000
        // (100 wide).
        int left = clamp(centerX - halfAreaSize, -1000, 1000);
        int top = clamp(centerY - halfAreaSize, -1000, 1000);
        int right = clamp(left + focusAreaSize, -1000, 1000);
        int bottom = clamp(top + focusAreaSize, -1000, 1000);

        RectF rectF = new RectF(left, top, right, bottom);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
                Math.round(rectF.bottom));

    }

    /**
     * Must be set before taps are handled, as calculateTapArea divides by this width.
     */
    public void setPreviewWidth(int width) {
        mPreviewWidth = width;
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

}
