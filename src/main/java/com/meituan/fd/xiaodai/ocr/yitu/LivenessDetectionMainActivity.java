/*
 * Runs the on-screen face liveness check: it opens the front camera preview, feeds preview frames
 * to a verification controller built by the liveness SDK, and reacts to that controller's
 * callbacks by updating hints, a countdown, a pulsing frame and looping audio prompts. The flow
 * starts in a prestart phase, where the user centres their face; then the controller asks for one
 * facial action. On success the captured frame package is Base64-encoded off the main thread and
 * posted to a confirm endpoint, and the reply decides which activity opens next. Timeouts and
 * server errors open a retake dialog, and its result restarts detection through onActivityResult.
 * All runnables share mActionHandler on the main looper.
 */
package com.meituan.fd.xiaodai.ocr.yitu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.ApiCallback;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.model.NetResponse;
import com.meituan.fd.xiaodai.base.ui.BaseActivity;
import com.meituan.fd.xiaodai.base.ui.DialogActivity;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.ocr.model.LivenessDetectionConfirmDataBean;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;
import com.meituan.fd.xiaodai.ocr.yitu.utils.AudioModule;
import com.oliveapp.camerasdk.PhotoModule;
import com.oliveapp.camerasdk.utils.CameraUtil;
import com.oliveapp.face.livenessdetectionviewsdk.event_interface.ViewUpdateEventHandlerIf;
import com.oliveapp.face.livenessdetectionviewsdk.verification_controller.VerificationControllerFactory;
import com.oliveapp.face.livenessdetectionviewsdk.verification_controller.VerificationControllerIf;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.IIndependentLivenessStatusListener;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.FacialActionType;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;
import com.oliveapp.face.livenessdetectorsdk.prestartvalidator.datatype.PrestartDetectionFrame;
import com.oliveapp.libcommon.utility.PackageNameManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LivenessDetectionMainActivity extends BaseActivity implements View.OnClickListener,
        ViewUpdateEventHandlerIf, IIndependentLivenessStatusListener {
    static {
        b.a("b42f6da4602296e4906cb7944a70c6ba");
    }

    public static final String TAG = "aaa";
    /**
     * Request code for the retake dialog opened on a timeout or a server error; onActivityResult
     * matches it to decide between restarting and leaving.
     */
    public static final int REQ_RETAKE = 50;
    private ImageProcessParameter mImageProcessParameter;
    private PhotoModule mPhotoModule = new PhotoModule();
    private AudioModule mAudioModule = new AudioModule();
    /**
     * Fixed to the prestart type, so onCreate and restartDetection set mIsPreStart to true and
     * begin with the prestart hint loop rather than the action prompt loop.
     */
    private final VerificationControllerFactory.VCType mVerificationControllerType = VerificationControllerFactory.VCType.WITH_PRESTART;
    private VerificationControllerIf mVerificationController;
    /**
     * Main-looper handler that runs every UI runnable here; the prompt loops re-post themselves on
     * it, so removing its callbacks is the only way to stop them.
     */
    private Handler mActionHandler = new Handler(Looper.getMainLooper());
    private ImageView oliveapp_close_img;
    private ImageView oliveapp_audio_change_img;
    private ImageView oliveapp_start_frame;
    private TextView oliveapp_count_time_textview;
    private TextView oliveapp_detected_prestart_timeout_text;
    private TextView oliveapp_detected_hint_text;
    private ImageView oliveapp_detected_hint_img;
    private ImageView oliveapp_filter_img;
    /**
     * Last action code received in onActionChanged; mActionTask reads it to choose which audio
     * prompt to replay, and restartDetection resets it to 0.
     */
    private int mCurrentActionType;
    private boolean mIsPreStart = false;
    private final LivenessDetectorConfig mLivenessDetectorConfig = new LivenessDetectorConfig();
    /**
     * Delay in milliseconds after which mPreStartTask shows the prestart timeout text, unless
     * onPrestartSuccess removes it first.
     */
    public static final int PRE_START_TIME_OUT = 5000;

    /**
     * Face region as fractions of the screen: x, y and width place oliveapp_start_frame in
     * initViews, and all four are passed to SetFaceLocation in initControllers.
     */
    private static final float mXPercent = 0.0933333F;
    private static final float mYPercent = 0.238F;
    private static final float mWidthPercent = 0.8F;
    private static final float mHeightPercent = 0.5555556F;

    /**
     * Handler on a background HandlerThread, created in initCamera and passed with the controller
     * to setPreviewDataCallback, so preview frames are handled away from the main thread.
     */
    private Handler mCameraHandler;
    private HandlerThread mCameraHandlerThread;
    /**
     * The latest pulse animation started by playAperture, kept so stopAperture can cancel it.
     */
    private AnimatorSet mApertureAnimatorSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "[BEGIN] LivenessDetectionMainActivity::onCreate()");

        // 修改PackageName 请务必在所有使用PackageName的地方，在最最最最前面
        if (!PackageNameManager.isPackageNameSet()) {
            // The package name is set once from this activity only when none is set yet; an
            // existing value is kept and written back on the next line.
            PackageNameManager.setPackageName(this.getPackageName());
        }
        PackageNameManager.setPackageName(PackageNameManager.getPackageName());

        // Window features must be requested before content is set, so the no-title and fullscreen
        // flags are applied ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // Views are bound first because initCamera looks up the preview view and
        // setDetectionParameter, called from initControllers, touches the countdown text view.
        initViews();
        initCamera();
        initControllers();
        if( mVerificationControllerType == VerificationControllerFactory.VCType.WITH_PRESTART) {
            mIsPreStart = true;
        }else{
            mIsPreStart = false;
        }
        Log.i(TAG, "[END] LivenessDetectionMainActivity::onCreate()");
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "[BEGIN] LivenessDetectionMainActivity::onResume()");
        super.onResume();
        mPhotoModule.onResume();
        try {
            // Each resume registers the controller for preview frames again on the camera handler;
            // a NullPointerException here is logged and the screen carries on without frame
            // delivery.
            mPhotoModule.setPreviewDataCallback(mVerificationController, mCameraHandler);
        } catch (NullPointerException e) {
            Log.e(TAG, "PhotoModule set callback failed", e);
        }

        if (mActionHandler != null) {
            // Each task re-posts itself, so pending copies are removed first; without this, every
            // resume would add another prompt loop running in parallel.
            mActionHandler.removeCallbacks(mPreStartTask);
            mActionHandler.removeCallbacks(mPreHintAnimationTask);
            mActionHandler.removeCallbacks(mActionTask);
            if (mIsPreStart) {
                // In prestart the timeout hint is scheduled 5000 ms out and the prestart prompt
                // loop starts at once; otherwise only the action prompt loop runs.
                mActionHandler.postDelayed(mPreStartTask, PRE_START_TIME_OUT);
                mActionHandler.post(mPreHintAnimationTask);
            } else {
                mActionHandler.post(mActionTask);
            }
        }
        Log.i(TAG, "[END] LivenessDetectionMainActivity::onResume()");
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xoaodai_ocr_oliveapp_liveness_detection_main);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "[BEGIN] LivenessDetectionMainActivity::onPause()");
        super.onPause();
        if (mPhotoModule != null) {
            mPhotoModule.onPause();
        }
        if (mActionHandler != null) {
            // A null token clears every pending runnable on the handler, which stops the
            // self-reposting audio loops and the delayed timeout and frame tasks.
            mActionHandler.removeCallbacksAndMessages(null);
        }
        // The hint image may hold a frame animation started in onActionChanged; it is stopped only
        // if it is running.
        Drawable drawable = oliveapp_detected_hint_img.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) drawable;
            if (ad.isRunning()) {
                ad.stop();
            }
        }
        Log.i(TAG, "[END] LivenessDetectionMainActivity::onPause()");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "[BEGIN] LivenessDetectionMainActivity::onDestroy()");
        super.onDestroy();
        if (mPhotoModule != null) {
            mPhotoModule.onStop();
        }
        // The static context held by CameraUtil is cleared and the module reference dropped so
        // neither outlives this activity.
        CameraUtil.sContext = null;
        mPhotoModule = null;
        if (mActionHandler != null) {
            mActionHandler.removeCallbacksAndMessages(null);
        }
        if (mAudioModule != null) {
            mAudioModule.release();
            mAudioModule = null;
        }
        if (null != mCameraHandlerThread) {
            try {
                // quit ends the camera looper and join waits for the thread to finish, so no
                // preview callback runs on it after the controller is uninitialised below.
                mCameraHandlerThread.quit();
                mCameraHandlerThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "Fail to join CameraHandlerThread", e);
            }
        }
        mCameraHandlerThread = null;

        if (mVerificationController != null) {
            mVerificationController.uninit();
            mVerificationController = null;
        }

        Log.i(TAG, "[END] LivenessDetectionMainActivity::onDestroy()");
    }

    private void initCamera() {
        Log.i(TAG, "[BEGIN] initCamera");

        // ---1) get camera id.
        int CameraId = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Every camera is checked; each front-facing match writes its index and a 1.77 preview
        // ratio into this activity's own intent, so with several front cameras the last one found
        // wins.
        int mNumberOfCameras = android.hardware.Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < mNumberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);
            Log.i(TAG, "camera id: " + i + ", facing: " + cameraInfo.facing + ", expect facing: " + CameraId);
            if (cameraInfo.facing == CameraId) {
                getIntent().putExtra("android.intent.extras.CAMERA_FACING", i);
                getIntent().putExtra("target-preview-ratio", 1.77f);
            }
        }
        // The module receives this activity and its preview view, after the intent extras above
        // are in place.
        mPhotoModule.init(LivenessDetectionMainActivity.this, findViewById(R.id.oliveapp_cameraPreviewView));
        mPhotoModule.setPlaneMode(false, false);
        mPhotoModule.onStart();

        // 3) create camera handler's thread and prepare camera handler.
        mCameraHandlerThread = new HandlerThread("CameraHandlerThread");
        mCameraHandlerThread.start();
        mCameraHandler = new Handler(mCameraHandlerThread.getLooper());

        Log.i(TAG, "[END] initCamera");
    }

    private void initViews() {
        oliveapp_count_time_textview = (TextView) findViewById(R.id.oliveapp_count_time_textview);
        oliveapp_close_img = (ImageView) findViewById(R.id.oliveapp_close_img);
        oliveapp_audio_change_img = (ImageView) findViewById(R.id.oliveapp_audio_change_img);
        oliveapp_detected_prestart_timeout_text = (TextView) findViewById(R.id.oliveapp_detected_prestart_timeout_text);
        oliveapp_detected_hint_text = (TextView) findViewById(R.id.oliveapp_detected_hint_text);
        oliveapp_start_frame = (ImageView) findViewById(R.id.oliveapp_start_frame);
        oliveapp_filter_img = (ImageView) findViewById(R.id.oliveapp_filter_img);
        oliveapp_detected_hint_img = (ImageView) findViewById(R.id.oliveapp_detected_hint_img);
        WindowManager wm = this.getWindowManager();

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the image's width and height are read into options; no
        // bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.xiaodai_ocr_id_card_live_people, options);
        ViewGroup.LayoutParams layoutParams = oliveapp_filter_img.getLayoutParams();
        layoutParams.width = width;
        // Height keeps the image's aspect ratio at screen width: for a 750x600 image on a
        // 1080-wide screen, the scale is 750/1080 ≈ 0.694 and the height 600/0.694 ≈ 864.
        layoutParams.height = (int) (options.outHeight / ((float) options.outWidth / (float) width));
        oliveapp_filter_img.setLayoutParams(layoutParams);
        // The overlay is loaded at half the view's size; restartDetection and oliveappframeTask
        // reload it with the same half sizes from the stored layout params.
        ImageLoader2.loadImage(oliveapp_filter_img, R.mipmap.xiaodai_ocr_id_card_live_people, width / 2, layoutParams.height / 2);
        oliveapp_close_img.setOnClickListener(this);
        oliveapp_audio_change_img.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) oliveapp_start_frame.getLayoutParams();
        // On a 1080x1920 screen this gives leftMargin (int)(0.0933333*1080) = 100, topMargin
        // (int)(0.238*1920) = 456 and a width of 864; the height is set equal to the width, so the
        // frame is square.
        layoutParams1.leftMargin = (int) (mXPercent * width);
        layoutParams1.topMargin = (int) (mYPercent * height);
        layoutParams1.width = (int) (mWidthPercent * width);
        layoutParams1.height = layoutParams1.width;
        Log.d(TAG, width + "," + height + "," + layoutParams1.width + "," + layoutParams1.height + "," + layoutParams1.leftMargin + "," + layoutParams1.topMargin);
        oliveapp_start_frame.setLayoutParams(layoutParams1);
    }

    /**
     * 设置活体检测的配置参数
     */
    private void setDetectionParameter() throws Exception {
        // Builds the image and detector settings the controller is created with; an exception,
        // including one from validate, propagates to initControllers.
        mImageProcessParameter = new ImageProcessParameter(false, 1.0f, 0.0f, 90);
        // One action is drawn from the three candidate codes; onActionChanged maps 1, 53 and 3 to
        // the mouth, head and eye hints. minPass 1 with maxFail 0 means one pass ends the check
        // and any failure counts.
        mLivenessDetectorConfig.totalActions = 1;
        mLivenessDetectorConfig.candidateActionList = Arrays.asList(3, 53, 1);
        mLivenessDetectorConfig.actionOrderSeed = 0;
        mLivenessDetectorConfig.minPass = 1;
        mLivenessDetectorConfig.maxFail = 0;
        mLivenessDetectorConfig.timeoutMs = 10000;    // the timeout for liveness detection
        if (mLivenessDetectorConfig != null) {
            mLivenessDetectorConfig.validate();
        }
        // The countdown view is hidden only for a timeout of at least 1000000 ms; with the 10000
        // ms set above, it stays and onFrameDetected drives it.
        if (mLivenessDetectorConfig.timeoutMs >= 1000000) {
            oliveapp_count_time_textview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化活体检测相关的Controllers
     */
    private void initControllers() {

        try {
            // A parameter failure is logged and reported, but the controller is still created
            // below with whatever values were set.
            setDetectionParameter();
        } catch (Exception e) {
            Log.e(TAG, "初始化参数失败", e);
            ErrorLogger.logException(this.getClass(), e);
        }


        // This activity is passed twice, as the view-update handler and as the liveness status
        // listener, and the callbacks are delivered on a main-looper handler so they may touch
        // views.
        mVerificationController =
                VerificationControllerFactory.createVerificationController(
                        mVerificationControllerType,
                        this,
                        mImageProcessParameter,
                        mLivenessDetectorConfig,
                        this,
                        new Handler(Looper.getMainLooper()));

        mVerificationController.SetFaceLocation(
                mXPercent,
                mYPercent,
                mWidthPercent,
                mHeightPercent);
    }

    /**
     * Called from onInitializeSucc. The controller is advanced only from step 0, so calling this
     * again after verification has begun does not skip a step; exceptions are logged and
     * swallowed.
     */
    public void startVerification() {

        // ---2) 开启验证流程
        try {
            int step = mVerificationController.getCurrentStep();
            if (step == 0) {
                mVerificationController.nextVerificationStep();
            }
        } catch (Exception e) {
            Log.e(TAG, "无法开始活体检测...", e);
            ErrorLogger.logException(this.getClass(), e);
        }
    }

    private void restartDetection() {
        // Resets prompts and hint views, then swaps in a fresh controller; the old one is
        // uninitialised before initControllers replaces the field.
        mCurrentActionType = 0;
        releaseAudioAnimination();
        oliveapp_count_time_textview.setVisibility(View.GONE);
        oliveapp_detected_hint_text.setVisibility(View.GONE);
        oliveapp_detected_hint_img.setVisibility(View.GONE);
        mVerificationController.uninit();
        initControllers();
        if( mVerificationControllerType == VerificationControllerFactory.VCType.WITH_PRESTART) {

            ViewGroup.LayoutParams layoutParams = oliveapp_filter_img.getLayoutParams();
            // The plain overlay is reloaded because onPrestartSuccess may have left the lit
            // version in place.
            ImageLoader2.loadImage(oliveapp_filter_img, R.mipmap.xiaodai_ocr_id_card_live_people, layoutParams.width / 2, layoutParams.height / 2);
            mIsPreStart = true;
        }else{
            mIsPreStart = false;
        }

        try {
            // The camera still holds the old controller, so the new one must be registered for
            // preview frames or it would receive none.
            mPhotoModule.setPreviewDataCallback(mVerificationController, mCameraHandler);
        } catch (NullPointerException e) {
            Log.e(TAG, "PhotoModule set callback failed", e);
        }
        // No callbacks are removed here; onLivenessFail or onCompare paths already cleared the
        // handler before the retake dialog returned.
        if (mIsPreStart) {
            mActionHandler.postDelayed(mPreStartTask, PRE_START_TIME_OUT);
            mActionHandler.post(mPreHintAnimationTask);
        } else {
            mActionHandler.post(mActionTask);
        }

    }

    /**
     * 成功完成 prestart 的回调
     */
    @Override
    public void onPrestartSuccess(LivenessDetectionFrames detectionFrames,
                                  OliveappFaceInfo faceInfo) {
        Log.i(TAG, "[BEGIN] onPrestartSuccess");
        // Prestart is over, so the timeout hint, any pending frame task and the prestart prompt
        // loop are cancelled, and the pulse stops.
        mActionHandler.removeCallbacks(mPreStartTask);//停止prestart
        mActionHandler.removeCallbacks(oliveappframeTask);
        oliveapp_detected_prestart_timeout_text.setVisibility(View.GONE);
        mActionHandler.removeCallbacks(mPreHintAnimationTask);
        mIsPreStart = false;
        stopAperture();

        ViewGroup.LayoutParams layoutParams = oliveapp_start_frame.getLayoutParams();
        // The frame and overlay briefly switch to their highlighted images; oliveappframeTask,
        // posted 500 ms later, hides the frame and restores the plain overlay.
        ImageLoader2.loadImage(oliveapp_start_frame, R.mipmap.xiaodai_ocr_id_card_live_auto_focus, layoutParams.width / 2, layoutParams.height / 2, false);
        ViewGroup.LayoutParams layoutParams1 = oliveapp_filter_img.getLayoutParams();
        ImageLoader2.loadImage(oliveapp_filter_img, R.mipmap.xiaodai_ocr_id_card_live_people_light, layoutParams1.width / 2, layoutParams1.height / 2, false);
        mActionHandler.postDelayed(oliveappframeTask, 500);
        // Moves the controller from prestart to the action step, which leads to onActionChanged
        // with the action to perform.
        mVerificationController.enterLivenessDetection();
        Log.i(TAG, "[END] onPrestartSuccess");
        eventStatByKey("evt_prestart_success_id");
    }

    /**
     * prestart失败的回调
     */
    @Override
    public void onPrestartFail(int failType) {
        Log.wtf(TAG, "[END] onPrestartFail");
    }

    /**
     * 活体检测成功的回调
     */
    @Override
    public void onLivenessSuccess(OliveappFaceInfo bestFaceInfo) {
        // Delegates to the two-argument overload, whose body is empty.
        onLivenessSuccess(null, bestFaceInfo);
        Log.d(TAG, "onLivenessSuccess2222");
        eventStatByKey("evt_action_success_id");
        releaseAudioAnimination();

        // Camera, handler tasks and the hint animation are stopped the same way as in onPause
        // before the frames are packaged for upload.
        if (mPhotoModule != null) {
            mPhotoModule.onPause();
        }
        if (mActionHandler != null) {
            mActionHandler.removeCallbacksAndMessages(null);
        }
        Drawable drawable = oliveapp_detected_hint_img.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) drawable;
            if (ad.isRunning()) {
                ad.stop();
            }
        }
        // Encoding runs on a background thread; its result goes to checkImagePackage on the main
        // thread.
        new CheckImagePackage().execute();
    }

    private void onCompareSuccess() {
        eventStatByKey("evt_compare_success_id");
    }

    private void onCompareFail() {
        eventStatByKey("evt_compare_fail_id");
    }

    /**
     * 活体检测成功的回调
     */
    @Override
    public void onLivenessSuccess(LivenessDetectionFrames bestDetectionFrames,
                                  OliveappFaceInfo bestFaceInfo) {
    }

    /**
     * 活体检测失败的回调
     */
    @Override
    public void onLivenessFail(int failType, LivenessDetectionFrames detectionFrames) {
        Log.d(TAG, "onLivenessFail:" + failType);
        // All pending tasks are cleared at once, including the prompt loop and the prestart
        // timeout.
        mActionHandler.removeCallbacksAndMessages(null);
        Drawable drawable = oliveapp_detected_hint_img.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) drawable;
            if (ad.isRunning()) {
                ad.stop();
            }
        }
        // Fail type 4 opens a retake dialog whose text says the operation took too long; its
        // result comes back through onActivityResult under REQ_RETAKE. Any other type opens the
        // result activity and closes this one.
        if (failType == 4) {
            oliveapp_count_time_textview.setVisibility(View.GONE);
            DialogActivity.startActivity(this, null,
                    "您的操作时间过长,请重新拍摄",
                    "取消", "重拍", REQ_RETAKE);
        } else {
            // activity 跳转逻辑
            LivenessDetectionResultActivity.startActivity(LivenessDetectionMainActivity.this, null);
            finish();
        }

        eventStatByKey("evt_action_fail_id");

    }

    /**
     * 人脸检测的回调
     */
    @Override
    public void onFrameDetected(int step, int mode, int code, int remainingTime,
                                OliveappFaceInfo faceInfo, ArrayList<Integer> imageQuality) {
        // Milliseconds are turned into whole seconds rounded up by one: 2500 gives 2 + 1 = 3 and
        // shows the countdown, 3000 gives 4 and hides it, and 0 gives 1.
        int second = remainingTime / 1000 + 1;
        if (second <= 3) {
            oliveapp_count_time_textview.setVisibility(View.VISIBLE);
            oliveapp_count_time_textview.setText("倒计时 " + second + " 秒");
        } else {
            oliveapp_count_time_textview.setVisibility(View.GONE);
        }
    }

    /**
     * prestart人脸检测的回调
     */
    @Override
    public void onPrestartFrameDetected(PrestartDetectionFrame detectionFrame,
                                        int code, OliveappFaceInfo bestFaceInfo,
                                        ArrayList<Integer> imageQuality) {
    }

    /**
     * 初始化完成的回调
     */
    @Override
    public void onInitializeSucc() {
        // Schedules the prestart timeout hint again, 5000 ms from the controller's readiness, in
        // addition to the one posted in onResume.
        mActionHandler.postDelayed(mPreStartTask, PRE_START_TIME_OUT);
        startVerification();//开始检测
    }

    /**
     * 初始化失败的回调
     */
    @Override
    public void onInitializeFail(Throwable e) {
        Log.e(TAG, "无法初始化活体检测...", e);
        showToast("无法初始化活体检测");
        finish();
    }

    protected LivenessDetectionFrames getLivenessDetectionPackage() {
        // Read on the background thread of CheckImagePackage after detection has succeeded.
        return mVerificationController.getLivenessDetectionPackage();
    }

    /**
     * 释放语音播报
     */
    private void releaseAudioAnimination() {
        // Only releases the audio module; the field stays set, so mActionTask and
        // mPreHintAnimationTask keep calling playAudio on it.
        if (mAudioModule != null) {
            mAudioModule.release();
        }
    }

    @Override
    public void onActionChanged(int step, int mode, int action, int code, OliveappFaceInfo faceInfo) {
        Log.d(TAG, step + "," + mode + "," + action + "," + code);
        try {
            String textString;
            oliveapp_detected_hint_img.setVisibility(View.VISIBLE);
            oliveapp_detected_hint_text.setVisibility(View.VISIBLE);

            // Known action codes get their own hint text and animated image; any other code shows
            // a focus hint in text only, with the image hidden.
            switch (action) {
                case 1:
                    textString = getString(R.string.oliveapp_step_hint_mouthopen);
                    oliveapp_detected_hint_img.setImageResource(b.a(R.drawable.xiaodai_ocr_oliveapp_detected_mouth_open));
                    break;
                case 53:
                    textString = getString(R.string.oliveapp_step_hint_headup);
                    oliveapp_detected_hint_img.setImageResource(b.a(R.drawable.xiaodai_ocr_oliveapp_detected_header_up));
                    break;
                case 3:
                    textString = getString(R.string.oliveapp_step_hint_eyeclose);
                    oliveapp_detected_hint_img.setImageResource(b.a(R.drawable.xiaodai_ocr_oliveapp_detected_eye_open));
                    break;
                default:
                    textString = getString(R.string.oliveapp_step_hint_focus);
                    oliveapp_detected_hint_img.setVisibility(View.GONE);
                    oliveapp_detected_hint_text.setVisibility(View.VISIBLE);
                    break;
            }
            // setImageResource above replaced the drawable, so the animation is started on the new
            // one when it is a frame animation.
            Drawable drawable = oliveapp_detected_hint_img.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable ad = (AnimationDrawable) drawable;
                ad.start();
            }
            oliveapp_detected_hint_text.setText(textString);
            mCurrentActionType = action;
            // The prompt loop is restarted so the new action's audio plays at once instead of
            // waiting out the old 4000 ms cycle.
            mActionHandler.removeCallbacks(mActionTask);
            mActionHandler.post(mActionTask);
        } catch (Exception e) {
            Log.i(TAG, "changeToNextAction interrupt");
            ErrorLogger.logException(this.getClass(), e);
        }
    }

    private final Runnable mPreStartTask = new Runnable() {
        @Override
        public void run() {
            // Shows the prestart timeout text; onPrestartSuccess removes this task and hides the
            // text.
            oliveapp_detected_prestart_timeout_text.setVisibility(View.VISIBLE);
        }
    };

    private final Runnable oliveappframeTask = new Runnable() {
        @Override
        public void run() {
            oliveapp_start_frame.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams1 = oliveapp_filter_img.getLayoutParams();
            ImageLoader2.loadImage(oliveapp_filter_img, R.mipmap.xiaodai_ocr_id_card_live_people, layoutParams1.width / 2, layoutParams1.height / 2);
        }
    };

    private final Runnable mActionTask = new Runnable() {
        @Override
        public void run() {
            // Replays the current action's prompt every 4000 ms for as long as the audio module
            // exists and the task is not removed from the handler.
            if (mAudioModule != null) {
                mAudioModule.playAudio(LivenessDetectionMainActivity.this,
                        FacialActionType.getStringResourceName(mCurrentActionType));
                mActionHandler.postDelayed(this, 4000);
            }
        }
    };

    private final Runnable mPreHintAnimationTask = new Runnable() {
        @Override
        public void run() {
            // Plays the prestart prompt and a frame pulse every 3000 ms until onPrestartSuccess,
            // onPause or a failure removes the task.
            if (mAudioModule != null) {
                mAudioModule.playAudio(LivenessDetectionMainActivity.this,
                        FacialActionType.getStringResourceName(50));
                playAperture();

                mActionHandler.postDelayed(this, 3000);
            }
        }
    };

    public void playAperture() {
        ViewGroup.LayoutParams layoutParams = oliveapp_start_frame.getLayoutParams();
        // Reloads the white frame and makes it visible, since oliveappframeTask may have hidden
        // it.
        ImageLoader2.loadImage(oliveapp_start_frame, R.mipmap.xiaodai_ocr_id_card_live_auto_focus_white, layoutParams.width / 2, layoutParams.height / 2);
        oliveapp_start_frame.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        // Scales the frame to 1.2 times and back on both axes over 1000 ms, inside each 3000 ms
        // prompt cycle.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(oliveapp_start_frame, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(oliveapp_start_frame, "scaleY", 1f, 1.2f, 1f);
        animatorSet.setDuration(1000);
        animatorSet.playTogether(scaleX, scaleY);
        mApertureAnimatorSet = animatorSet;
        animatorSet.start();
    }

    public void stopAperture() {
        // Cancels both a view Animation, if one is attached, and the animator set from
        // playAperture; the set is cleared so a later call does not cancel it twice.
        Animation animation = oliveapp_start_frame.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        if (mApertureAnimatorSet != null) {
            mApertureAnimatorSet.cancel();
            mApertureAnimatorSet = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.oliveapp_close_img) {
            onBackPressed();
            goBackStat();
        } else if (v.getId() == R.id.oliveapp_audio_change_img) {
            // The flag is the current enabled state: when true the tap mutes and shows the closed
            // icon, when false it unmutes, and enable(!flag) flips the state either way.
            boolean flag=mAudioModule.getFlag();
            if (flag){
                eventStatByKey("evt_mute_id");
                oliveapp_audio_change_img.setImageResource(R.mipmap.xiaodai_ocr_id_card_icon_audio_close);
            }else{
                eventStatByKey("evt_unmute_id");
                oliveapp_audio_change_img.setImageResource(R.mipmap.xiaodai_ocr_id_card_icon_audio_open);
            }
            mAudioModule.enable(!flag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_RETAKE) {
            // A positive answer in the retake dialog restarts detection on this screen; any other
            // result goes back to the demonstration screen with false and closes this one.
            if (resultCode == Activity.RESULT_OK) {
                restartDetection();
                restartTakePhotoStat();
            } else {
                LivenessDetectionDemonstrationActivity.startActivity(this, null, false);
                finish();
                goBackStat();
            }
        }
    }

    private void restartTakePhotoStat() {
        eventStatByKey("evt_restart_take_id");
    }


    /**
     * Turns the controller's detection package into a Base64 string off the main thread, showing a
     * progress dialog while it runs.
     */
    private class CheckImagePackage extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog("身份验证中...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            LivenessDetectionFrames detectionFrames = getLivenessDetectionPackage();
            if (null == detectionFrames) {
                return null;
            }
            // NO_WRAP keeps the output on one line, with no line breaks, for use as a single
            // request parameter.
            return Base64.encodeToString(detectionFrames.verificationData, Base64.NO_WRAP);
        }

        @Override
        protected void onPostExecute(String imagePackage) {
            // A null package or an empty string shows a failure toast and closes the screen; only
            // a non-empty string is sent for checking.
            if (TextUtils.isEmpty(imagePackage)) {
                hideProgressDialog();
                showToast("获取大礼包失败");
                finish();
            } else {
                checkImagePackage(imagePackage);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The progress dialog from onPreExecute is otherwise hidden only in
            // checkImagePackage's paths, so cancellation must hide it here.
            hideProgressDialog();
        }
    }

    public void checkImagePackage(String imagePackage) {
        // Without a token the upload is skipped: a re-login toast is shown, the progress dialog is
        // hidden and the screen closes.
        String fdToken = ApiClient.getInstance().getFdToken();
        if (TextUtils.isEmpty(fdToken)) {
            showToast("登录失效，请重新登录");
            hideProgressDialog();
            finish();
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("imagePackage", imagePackage);
        param.put("fdToken", fdToken);
        ApiClient.getInstance().request(this, LivenessDetectionConfirmDataBean.class, "api/v1/user/realname/liveness-detection-sdk/confirm", param,
                new ApiCallback<LivenessDetectionConfirmDataBean>(this) {

                    @Override
                    public void getSuccessData(final LivenessDetectionConfirmDataBean bean) {
                        super.getSuccessData(bean);
                        LivenessDetectionMainActivity.this.hideProgressDialog();
                        // A positive result opens the demonstration screen with a JSON string
                        // holding result true; a negative one opens the result screen. Both paths
                        // then close this activity.
                        if (bean.isRealNameResult()) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("result", true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorLogger.logException(this.getClass(), e);
                            }

                            LivenessDetectionDemonstrationActivity.startActivity(
                                    LivenessDetectionMainActivity.this, result.toString(), true);
                            onCompareSuccess();
                        } else {
                            // activity 跳转逻辑
                            LivenessDetectionResultActivity.startActivity(LivenessDetectionMainActivity.this, null);
                            onCompareFail();
                        }
                        LivenessDetectionMainActivity.this.finish();
                    }

                    @Override
                    public void getErrorData(NetResponse.ErrorBean error) {
                        super.getErrorData(error);
                        String errMsg = null;
                        if (null != error) {
                            errMsg = error.getMessage();
                        }

                        LivenessDetectionMainActivity.this.hideProgressDialog();

                        // A missing or empty server message falls back to a network-error text, so
                        // contains below never runs on null.
                        String message = TextUtils.isEmpty(errMsg) ? "网络错误,请重新拍摄" : errMsg;
                        // 已实名时直接视为验证通过
                        if (message.contains("已实名")) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("result", true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorLogger.logException(this.getClass(), e);
                            }
                            LivenessDetectionDemonstrationActivity.startActivity(
                                    LivenessDetectionMainActivity.this, result.toString(), true);
                            LivenessDetectionMainActivity.this.finish();
                            return;
                        }

                        // Other errors open the retake dialog; the choice returns through
                        // onActivityResult under REQ_RETAKE, and this activity stays open
                        // meanwhile.
                        DialogActivity.startActivity(LivenessDetectionMainActivity.this, null,
                                message,
                                "取消", "重拍", REQ_RETAKE);

                        onCompareFail();
                    }

                    @Override
                    public void onCommonHandler(NetResponse.ErrorBean error) {
                    }
                });
    }
}
