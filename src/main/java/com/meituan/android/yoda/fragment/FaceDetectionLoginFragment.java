/*
 * Runs a face-liveness verification screen: it asks for the camera permission, opens the shared
 * CameraManager preview on resume, and calls info() to fetch the prompt (required action, upload
 * parameters, video flag) while arming a 30-second timeout prompt. When CameraManager reports
 * captured frames through onBitmapReady, each bitmap is uploaded on a four-thread pool and the
 * thread waits on a latch. It then calls verify() with the encrypted file names and face geometry.
 * Results and errors go to mFragmentSwitchListener, usually after a dialog built on the shared
 * mBuilder. The shared flag verifyFlowBlock stops onResume from restarting the flow while such a
 * dialog is waiting for the user.
 */
package com.meituan.android.yoda.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.CallbackHost;
import com.meituan.android.yoda.config.ErrorCodeConfig;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.fragment.face.FaceLivenessDetHolder;
import com.meituan.android.yoda.interfaces.LifecycleCallback;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.model.FaceInfo;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.FaceDetUtils;
import com.meituan.android.yoda.util.OpenDetailPageUtil;
import com.meituan.android.yoda.util.StatisticsReporter;
import com.meituan.android.yoda.util.Stopwatch;
import com.meituan.android.yoda.widget.tool.CameraManager;
import com.meituan.android.yoda.xxtea.XxteaCipher;
import com.sankuai.android.jarvis.Jarvis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives camera results through CameraManager.IDetection (onSuccess, onBitmapReady, onFileReady)
 * and host activity events through LifecycleCallback once onAttach has registered it with a
 * CallbackHost.
 */
public class FaceDetectionLoginFragment extends BaseFragment implements LifecycleCallback, CameraManager.IDetection {

    /**
     * Delay from info() to OverTimeRunnable: 30 * 1000L = 30000 ms. It covers the info request as
     * well as the liveness attempt, because info() arms the timer before sending the request.
     */
    private static final long OVER_TIME_INTERVAL = 30 * 1000L;

    /**
     * Filled only by a successful info() response whose "s3" entry decrypts and parses. While it
     * is null, onBitmapReady uploads nothing and never calls verify().
     */
    S3Parameter mS3Parameter;

    /**
     * Created fresh by each onBitmapReady call with a count of 3. Each UploadRunnable counts it
     * down once in its finally block.
     */
    private CountDownLatch mCountDownLatch;

    /**
     * Set from the prompt's "returnImage" number by truncation, so 3.0 gives 3 and 2.7 gives 2.
     */
    int mReturnImageCount;

    /**
     * Fixed pool of four threads, created in onCreate and shut down in onDestroy. It runs both the
     * image uploads and the video upload. shutdown() still lets tasks that were already queued
     * run.
     */
    private ExecutorService mExecutorService;

    /**
     * Created in onViewCreated on the main looper. The timeout runnable, the retry runnables and
     * the delayed success runnable are all posted here.
     */
    Handler mMainHandler;

    /**
     * Singleton from CameraManager.getInstance(), so its videoRecord flag, its paraList and its
     * detection callback outlive this fragment. This fragment reads and clears paraList after each
     * report.
     */
    CameraManager mCameraManager;

    /**
     * Set only when the attaching context implements CallbackHost. add(this) then routes the
     * activity's permission, result and back-press callbacks here.
     */
    private CallbackHost mActivityLifecycleController;

    /**
     * Display width in pixels, read in initCamera and passed to openCamera together with mHeight.
     */
    private int mWidth;

    /**
     * 16:9 of the width: a width of 1080 gives (int)(1080 * 16 / 9.0f) = 1920.
     */
    private int mHeight;

    private ViewGroup mRoot;

    /**
     * A single builder reused for every error dialog: each use dismisses it if it is showing, then
     * sets a new message and buttons. onDestroy dismisses it.
     */
    com.meituan.android.yoda.widget.view.YodaDialog.Builder mBuilder;//验证异常提示框

    /**
     * Created on the first timeout and reused after that. onDestroy dismisses it.
     */
    private com.meituan.android.yoda.widget.view.YodaDialog mTipsDialog;//重试提示弹框

    /**
     * Set by startPreviewAndTimer. The timeout report and onSuccess both subtract it from the
     * current time to get their "duration".
     */
    long startLivenessVerifyTime;

    /**
     * Base statistics fields, filled in onCreate. valLabMap holds customMap under "custom". Report
     * sites copy both maps before adding per-event keys, so the shared maps keep only the base
     * values.
     */
    Map<String, Object> customMap = new HashMap<>();
    Map<String, Object> valLabMap = new HashMap<>();
    /**
     * Atomic because the pool threads increment it concurrently. onBitmapReady reports its value
     * and resets it to 0 once the latch wait ends.
     */
    AtomicInteger uploadSuccessCount = new AtomicInteger(0);
    /**
     * Empty full-size view that busy() adds on top of android.R.id.content and idle() removes.
     */
    View Mask = null;

    /**
     * Action from the prompt's "specified" value. A value above 0 is passed to
     * CameraManager.setWhich and starts the capture task. It also appears in video file names. It
     * keeps its last value when a later prompt omits the key.
     */
    int mSpecificAction;

    /**
     * Loading snackbar shown by busy(). idle() and onDestroy dismiss it.
     */
    com.sankuai.meituan.android.ui.widget.SnackbarBuilder mSnackbarBuilder = null;

    /**
     * True between a successful openCamera in onResume and the next closeCamera. It makes
     * closeCamera run only once per open, and it makes onResume close a camera that is still open
     * before reopening.
     */
    private boolean isCameraOpened = false;

    /**
     * Brightness saved by setBrightness just before each overwrite. onPause restores the window
     * from it.
     */
    private float mScreenBrightnssCache = 0.0f;

    /**
     * Non-null only while a timeout is armed by info(). resetDialog and closeCamera remove it from
     * mMainHandler and null it.
     */
    OverTimeRunnable mDialogRunnable = null;

    static {
        PaladinResources.register("6645b3fe33b5815643131bd97aeddbb1");
    }

    // 人脸验证超时后弹出重试提示框
    private class OverTimeRunnable implements Runnable {
        /**
         * Fires 30 s after info() unless it is cancelled first. It stops the preview, shows a
         * retry/cancel prompt, blocks the flow and reports the elapsed time with the camera
         * parameters.
         */
        @Override
        public void run() {
            // If an error dialog from mBuilder is already showing, the timeout only cancels
            // itself, so the two prompts never stack.
            if (mBuilder != null &&
                    mBuilder.getDialog() != null) {
                boolean isShow = mBuilder.isShowing();
                if (isShow) {
                    resetDialog();
                    return;
                }
            }

            // Stops the preview so that no more frames are analysed while the prompt waits for the
            // user.
            if (mCameraManager != null) {
                mCameraManager.stopPreview();
            }

            if (getActivity() != null) {
                View contentView = View.inflate(getActivity(), PaladinResources.resolve(R.layout.yoda_common_dialog_layout), null);
                // After the first timeout, the existing prompt is dismissed before show() is
                // called again further down, rather than a second dialog being created.
                if (mTipsDialog != null) {
                    mTipsDialog.dismiss();
                } else {
                    mTipsDialog = new com.meituan.android.yoda.widget.view.YodaDialog(getActivity(), 200, 200, contentView, R.style.dialog);
                }
                mTipsDialog.setCanceledOnTouchOutside(false);
                ((TextView) contentView.findViewById(R.id.title)).setText(R.string.yoda_face_verify_over_time_title);

                ((TextView) contentView.findViewById(R.id.message)).setText(R.string.yoda_face_verify_over_time_message);

                // The listeners are kept in fields so that closeCamera can drop them.
                mConfirmListener = new ConfirmClickListener(mTipsDialog);
                mNegativeListener = new NegativeClickListener(mTipsDialog);
                TextView confirm = (TextView) contentView.findViewById(R.id.confirm);
                confirm.setText(R.string.yoda_face_verify_retry);
                confirm.setTextSize(17);
                confirm.setOnClickListener(mConfirmListener);
                TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
                cancel.setText(cancelActionTitle);
                cancel.setTextSize(17);
                cancel.setOnClickListener(mNegativeListener);
                mTipsDialog.show();
                // Keeps onResume from calling info() while the prompt is up. Both buttons clear
                // the flag again.
                verifyFlowBlock = true;
                long endLivenessVerifyTime = System.currentTimeMillis();
                long duration = endLivenessVerifyTime - startLivenessVerifyTime;
                // The copies keep "paraList" and "duration" out of the shared maps. The copied
                // custom map replaces the shared one under "custom" in the event only.
                Map<String, Object> valLabMapCopy = new HashMap<>(valLabMap);
                Map<String, Object> customMapCopy = new HashMap<>(customMap);
                valLabMapCopy.put("custom", customMapCopy);
                try {
                    // paraList is wrapped as a JSONObject built from a Map. If that fails, the
                    // event is still sent without it.
                    customMapCopy.put("paraList", new JSONObject(mCameraManager.paraList));
                } catch (Exception e) {
                    //ignored;
                }
                customMapCopy.put("duration", duration);
                Statistics.getChannel("techportal").writeModelView(AppUtil.generatePageInfoKey
                        (FaceDetectionLoginFragment.this), "b_k9lvxzrc", valLabMapCopy, "c_qbkemhd7");
                // Cleared after reporting so that the next attempt collects its own parameters.
                mCameraManager.paraList.clear();
            }
        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        // The permission request uses code 100, which onActivityRequestPermissionsResulted
        // matches. The camera itself is opened by onResume, which checks the permission again each
        // time.
        super.onCreate(savedInstanceState);

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    100);

        }


        // Base fields shared by every statistics event. getType() supplies "method" (108).
        this.customMap.put("requestCode", this.mRequestCode);
        this.customMap.put("action", this.mAction);
        this.customMap.put("yodaVersion", DisplayUtils.getYodaVersion());
        this.customMap.put("method", this.getType());
        this.valLabMap.put("custom", this.customMap);
        // Four upload threads, named for Jarvis's thread pool.
        mExecutorService = Jarvis.newFixedThreadPool("det_upload_thread", 4);
        mBuilder = new com.meituan.android.yoda.widget.view.YodaDialog.Builder(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout whose "container" view becomes mRoot; the camera preview and the FAQ
        // button are added to it later.
        return inflater.inflate(PaladinResources.resolve(R.layout.fragment_face_detection_sub_fragment2), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before any timeout or retry can be posted, because info() first runs from
        // onResume, which comes after this.
        mMainHandler = new Handler(Looper.getMainLooper());
        mRoot = (ViewGroup) view.findViewById(R.id.container);
        uiConfig = UiConfigManager.getConfig().getUiConfig();
        // Adds a missing "#", so "FFFFFF" becomes "#FFFFFF". If the value cannot be read as a
        // string, the background falls back to white.
        if (uiConfig!=null && uiConfig.has("backgroundColor")) {
            try {
                String backgroundColor = uiConfig.getString("backgroundColor");
                if (!backgroundColor.startsWith("#")) {
                    backgroundColor = "#" + backgroundColor;
                }
                mRoot.setBackgroundColor(Color.parseColor(backgroundColor));
            } catch (JSONException e) {
                e.printStackTrace();
                mRoot.setBackgroundColor(Color.WHITE);
            }

        }

        // Text for every cancel button; it defaults to "返回" when the key is missing or cannot be
        // read.
        if (uiConfig!=null && uiConfig.has("cancelActionTitle")) {
            try {
                cancelActionTitle = uiConfig.getString("cancelActionTitle");
            } catch (Exception e) {
                cancelActionTitle = "返回";
            }
        } else {
            cancelActionTitle = "返回";
        }


        // Without the key, errorActionJumpURL keeps its initial empty value, so jumpUrl does
        // nothing on error exit.
        if (uiConfig!=null && uiConfig.has("errorActionJumpURL")) {
            try {
                errorActionJumpURL = uiConfig.getString("errorActionJumpURL");
            } catch (Exception e) {
                errorActionJumpURL ="";
            }
        }

        // An empty cancel URL makes jumpUrl a no-op on cancel.
        if (uiConfig!=null && uiConfig.has("cancelActionJumpURL")) {
            try {
                cancelActionJumpURL = uiConfig.getString("cancelActionJumpURL");
            } catch (Exception e) {
                cancelActionJumpURL = "";
            }
        } else {
            cancelActionJumpURL = "";
        }

        // Text for the error-exit buttons; it defaults to "退出".
        if (uiConfig!=null && uiConfig.has("errorActionTitle")) {
            try {
                errorActionTitle = uiConfig.getString("errorActionTitle");
            } catch (Exception e) {
                errorActionTitle = "退出";
            }
        } else {
            errorActionTitle = "退出";
        }

        // Runs after the config is read; it needs getActivity() for the display size.
        initCamera();
    }

    @Override
    public boolean onActivityBackPressed() {
        // When the FAQ web page opened by jump2FaqPage is on top, back pops it and consumes the
        // press. Otherwise false leaves the press to the activity.
        if (showFaqPage) {
            getActivity().getSupportFragmentManager().popBackStack();
            showFaqPage = false;
            return true;
        }
        return false;
    }

    @Override
    public void onActivityRequestPermissionsResulted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 100, from onCreate, is handled. On a grant nothing happens here, because
        // onResume opens the camera on its next run.
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //成功获取授权

                } else {
                    // On a denial, error code 1211111 is reported only if the user taps the
                    // dialog's negative button. processError(..., false) then shows the exit
                    // dialog for allowed codes and the info error fragment otherwise. The positive
                    // button does nothing here.
                    final Error error = new Error(1211111);
                    error.message = "需要相机权限";
                    // Both branches show the same dialog. If building it throws, a toast with the
                    // same message is shown instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA)) {
                        // 提示弹框
                        try {
                            final String title = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_title);
                            final String message = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_message);
                            final String positive = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                            final String negtive = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                            OpenDetailPageUtil.showDetailDialog(new WeakReference<Activity>(getActivity()), title, message, positive, negtive
                                    , new WeakReference<OpenDetailPageUtil.DetailDialogCallback>(new OpenDetailPageUtil.DetailDialogCallback() {
                                        @Override
                                        public void positivecallback() {

                                        }

                                        @Override
                                        public void negativecallback() {
                                            FaceDetectionLoginFragment.this.processError(mRequestCode, error, false);
                                        }
                                    }));
                        } catch (Exception e) {
                            DisplayUtils.showToast(getActivity(), getActivity().getString(R.string.yoda_face_verify_permission_request_message));
                        }

                    } else {
                        try {
                            final String title = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_title);
                            final String message = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_message);
                            final String positive = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                            final String negtive = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                            OpenDetailPageUtil.showDetailDialog(new WeakReference<Activity>(getActivity()), title, message, positive, negtive
                                    , new WeakReference<OpenDetailPageUtil.DetailDialogCallback>(new OpenDetailPageUtil.DetailDialogCallback() {
                                        @Override
                                        public void positivecallback() {

                                        }

                                        @Override
                                        public void negativecallback() {
                                            FaceDetectionLoginFragment.this.processError(mRequestCode, error, false);
                                        }
                                    }));
                        } catch (Exception e) {
                            DisplayUtils.showToast(getActivity(), getActivity().getString(R.string.yoda_face_verify_permission_request_message));
                        }
                    }
                }
            }
        }
    }

    private void initCamera() {
        {
            // The liveness detector comes from a holder singleton and is initialised with this
            // context if present. It is handed to CameraManager even when null. onDestroy releases
            // it again.
            mCameraManager = CameraManager.getInstance();
            mWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            // The preview size is fixed at 16:9 of the screen width, whatever the real screen
            // height.
            mHeight = (int) (mWidth * 16 / 9.0f);
            FaceLivenessDet faceLivenessDet = FaceLivenessDetHolder.getInstance().getFaceLivenessDet();
            if (faceLivenessDet != null) {
                faceLivenessDet.init(getContext());
            }
            mCameraManager.setFaceLivenessDet(faceLivenessDet);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the detector that initCamera initialised, then stops the pool and drops every
        // dialog, snackbar and pending timeout.
        FaceLivenessDet faceLivenessDet = FaceLivenessDetHolder.getInstance().getFaceLivenessDet();
        if (faceLivenessDet != null) {
            faceLivenessDet.release();
        }
        mExecutorService.shutdown();

        if (mTipsDialog != null) {
            mTipsDialog.dismiss();
        }
        mMainHandler.removeCallbacks(mDialogRunnable);
        if (mSnackbarBuilder != null) {
            mSnackbarBuilder.dismiss();
        }

        mBuilder.dismiss();
    }

    @Override
    String getCid() {
        // Identifies this screen by its simple class name.
        return FaceDetectionLoginFragment.this.getClass().getSimpleName();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // The argument is ignored: isVisible() decides. When the fragment is hidden, the pending
        // timeout is cancelled.
        if (!isVisible()) {//fragment不可见
            resetDialog();
        }
    }

    /**
     * Turns a comma list into ints: "1,3" gives [1, 3], while null or "" gives null. A non-numeric
     * item makes Integer.parseInt throw NumberFormatException.
     */
    private int[] parseActionString(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        } else {
            String[] strings = action.split(",");
            int[] ints = new int[strings.length];
            for (int i = 0; i < ints.length; i++) {
                ints[i] = Integer.parseInt(strings[i]);
            }
            return ints;
        }
    }


    @Override
    protected void busy() {
        try {
            // Clears the content background, lays an empty view over the whole screen and shows a
            // "数据加载中" snackbar with a 40 dp rotating icon. Any failure is swallowed, so callers
            // never see an exception.
            ViewGroup content = (ViewGroup) mRoot.getRootView().findViewById(android.R.id.content);
            content.setBackground(null);
            Mask = new View(getActivity());
            content.addView(Mask, content.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView tv = new ImageView(getActivity());
            tv.setImageDrawable(DisplayUtils.getDrawable(PaladinResources.resolve(R.drawable.yoda_dialog_ios_anim_rotation)));
            tv.setLayoutParams(new ViewGroup.LayoutParams((int) DisplayUtils.dpToPx(40.0f),
                    (int) DisplayUtils.dpToPx(40.0f)));
            mSnackbarBuilder = new com.sankuai.meituan.android.ui.widget.SnackbarBuilder(mRoot, "数据加载中", -2);
            mSnackbarBuilder.setTextSize(20f).setIconView(tv).setBackgroundColor(Color.parseColor("#CD111111")).show();
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    protected void idle() {
        // Checks each step for null, so it also works before busy() has run or after the views are
        // gone. Removing a null Mask or dismissing an absent snackbar has no effect.
        if (mRoot != null && mRoot.getRootView() != null) {
            ViewGroup content = (ViewGroup) mRoot.getRootView().findViewById(android.R.id.content);
            if (content != null) {
                content.removeView(Mask);
            }
        }
        if (mSnackbarBuilder != null) {
            try {
                mSnackbarBuilder.dismiss();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Shows the success snackbar with a 40 dp icon. It is not stored, so idle() and onDestroy do
     * not dismiss it. Nothing is shown once the fragment is detached.
     */
    final void verifySuccessDialog(String msg) {
        if (getActivity() != null) {
            ImageView tv = new ImageView(getActivity());
            tv.setImageDrawable(DisplayUtils.getDrawable(PaladinResources.resolve(R.drawable.yoda_face_login_verify_success)));
            tv.setLayoutParams(new ViewGroup.LayoutParams((int) DisplayUtils.dpToPx(40.0f),
                    (int) DisplayUtils.dpToPx(40.0f)));
            new com.sankuai.meituan.android.ui.widget.SnackbarBuilder(mRoot, msg, -2)
                    .setTextSize(20f).setIconView(tv).setBackgroundColor(Color.parseColor("#CD111111")).show();
        }
    }


    @Override
    public void onFileReady(File file) {
        // CameraManager calls this with a recorded video file.
        uploadFile(file);
    }

    private void uploadFile(File file) {
        // Videos are uploaded only when the last prompt set "videoRecord" above 0. Missing files
        // are ignored.
        if (!mCameraManager.videoRecord) {
            return;
        }
        if (file == null || !file.exists()) {
            return;
        }
        // Example: request code "r", action 2 gives "r_2_<millis>.mp4", stored under
        // mS3Parameter.dir + "videorecord/".
        String name = mRequestCode + "_" + mSpecificAction + "_" + System.currentTimeMillis() + ".mp4";
        HashMap nameValuePairs = new HashMap();
        // Empty upload fields are left out of the form rather than sent blank. UploadRunnable
        // builds the same fields for images.
        if (!TextUtils.isEmpty(mS3Parameter.dir)) {
            nameValuePairs.put("key", mS3Parameter.dir + "videorecord/" + name);
        }
        if (!TextUtils.isEmpty(mS3Parameter.accessid)) {
            nameValuePairs.put("AWSAccessKeyId", mS3Parameter.accessid);
        }
        if (!TextUtils.isEmpty(mS3Parameter.policy)) {
            nameValuePairs.put("policy", mS3Parameter.policy);
        }
        if (!TextUtils.isEmpty(mS3Parameter.signature)) {
            nameValuePairs.put("signature", mS3Parameter.signature);
        }
        // The upload runs on the pool, so onFileReady returns at once.
        mExecutorService.submit(() -> postFile(nameValuePairs, name, file));
    }

    final  void postFile( HashMap nameValuePairs, String name, File file ){
        try {
            // The file is deleted whether post returns true or false. If post throws, the delete
            // is skipped and the file stays.
            boolean isSuccess = FaceDetUtils.post(mS3Parameter.url, null, nameValuePairs, name, file);
            file.delete();
            Log.d("yoda", "isSuccess :" + isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {

        // The liveness step is done, so the timeout is cancelled. The time since
        // startPreviewAndTimer is reported, and busy() stays up until verify answers in
        // onBitmapReady.
        resetDialog();
        long endLivenessVerifyTime = System.currentTimeMillis();
        long duration = endLivenessVerifyTime - startLivenessVerifyTime;
        Map<String, Object> custom = new HashMap<String, Object>(customMap);
        try {
            custom.put("paralist", new JSONObject(mCameraManager.paraList));
        } catch (Exception e) {
            //ignored
        }
        Map<String, Object> valLabMapCopy = new HashMap<String, Object>(valLabMap);
        custom.put("duration", duration);
        valLabMapCopy.put("custom", custom);
        Statistics.getChannel("techportal").writeModelView(AppUtil.generatePageInfoKey
                (FaceDetectionLoginFragment.this), "b_ok3mff22", valLabMapCopy, "c_qbkemhd7");

        busy();
        // Clears paraList so that the next attempt collects its own parameters.
        if (mCameraManager != null && mCameraManager.paraList != null) {
            mCameraManager.paraList.clear();
        }
    }

    private void resetDialog() {
        // Every place that cancels the timeout goes through here or repeats these two steps.
        // info() relies on the null to build a fresh runnable.
        mMainHandler.removeCallbacks(mDialogRunnable);
        mDialogRunnable = null;
    }


    @Override
    public void onBitmapReady(Bitmap[] bitmaps, FaceInfo[] faceInfos) {
        // Blocks its calling thread for up to 101 000 ms while the uploads run, then sends the
        // verify request. Nothing happens when mS3Parameter is null.
        long uploadStartTime = System.currentTimeMillis();
        Log.d("jdoe_yoda", "onBitmapReady: processing end, start upload s3,time = " + uploadStartTime + ",thread=" + Thread.currentThread().getName());
        // A count of 3 means the wait ends when three uploads have reported or when the timeout
        // passes.
        mCountDownLatch = new CountDownLatch(3);
        String pageKey = AppUtil.generatePageInfoKey(FaceDetectionLoginFragment.this);
        String[] fileKeys = new String[bitmaps.length];
        if (mS3Parameter != null) {
            try {
                Statistics.getChannel("techportal").writeModelClick(pageKey, "b_36l7haza", valLabMap, "c_qbkemhd7");
                JsonArray uploadCost = new JsonArray();
                long uploadBeginTime = System.currentTimeMillis();
                for (int i = 0; i < fileKeys.length; i++) {
                    // Each name joins the current millis and the index, e.g. "v0-<millis>-0.jpeg".
                    // The same names go in the encrypted "face" list and in extraInfo, so the two
                    // can be matched.
                    fileKeys[i] = "v0-" + System.currentTimeMillis() + "-" + i + ".jpeg";
                    UploadRunnable runnable = new UploadRunnable(fileKeys[i], i, bitmaps[i], mS3Parameter, mCountDownLatch, uploadCost);
                    mExecutorService.submit(runnable);
                }
                JsonArray extraInfo;
                Gson gson = new Gson();
                HashMap<String, String> nameValuePairs = new HashMap<>();
                String json = gson.toJson(fileKeys);
                // The JSON array of file names is XXTEA-encrypted with the request code as key.
                // extraInfo below uses the same key.
                nameValuePairs.put("face", XxteaCipher.encrypt(json, getRequestCode()));
                extraInfo = new JsonArray();
                // One entry per face for indices 0 to 2: name, rect and key points. A rect with
                // left 100, top 200, right 400, bottom 600 becomes x 100, y 200, w 300, h 400.
                for (int i = 0; i < 3; i++) {
                    JsonObject single = new JsonObject();

                    JsonObject rect = new JsonObject();
                    JsonArray key_points = new JsonArray();

                    single.addProperty("name", fileKeys[i]);

                    Rect krect = faceInfos[i].rect;
                    rect.addProperty("x", krect.left);
                    rect.addProperty("y", krect.top);
                    rect.addProperty("w", krect.width());
                    rect.addProperty("h", krect.height());
                    single.add("rect", rect);

                    // Points come from FaceInfo.getKeyPoints(0.6f) and are written as x/y pairs in
                    // order.
                    Point[] k_point = faceInfos[i].getKeyPoints(0.6f);
                    for (int j = 0; j < k_point.length; j++) {
                        JsonObject point = new JsonObject();
                        point.addProperty("x", k_point[j].x);
                        point.addProperty("y", k_point[j].y);
                        key_points.add(point);
                    }

                    single.add("key_points", key_points);

                    extraInfo.add(single);
                }
                String extraInfoStr = gson.toJson(extraInfo);

                Log.d("extraInfo", extraInfoStr);

                nameValuePairs.put("extraInfo", XxteaCipher.encrypt(extraInfoStr, getRequestCode()));

                // The await result is ignored, so verify is sent even if some uploads are still
                // running after 101 s.
                mCountDownLatch.await(101 * 1000, TimeUnit.MILLISECONDS);
                long uploadEndTime = System.currentTimeMillis();
                long totalTime = uploadEndTime - uploadBeginTime;
                JsonObject statistics = new JsonObject();
                statistics.addProperty("duration", totalTime);
                statistics.addProperty("statues", uploadSuccessCount.get());
                // Locked because pool threads still running after a timeout may add to the array.
                // Failed uploads add entries too, so the array is empty only when no runnable has
                // finished yet.
                synchronized (uploadCost) {
                    if (uploadCost.size() == 0) {
                        statistics.addProperty("details", "none success");
                    } else {
                        statistics.add("details", uploadCost);
                    }
                    Log.d("jdoe_yoda", "uploadCost = " + uploadCost.toString());
                    statistics.addProperty("action", mAction);
                    statistics.addProperty("type", getType());
                    StatisticsReporter.report("yoda_image_upload", statistics);
                }
                // Reset after reporting so that the next attempt counts from zero.
                uploadSuccessCount.set(0);
                long verifyStartTime = System.currentTimeMillis();
                verify(nameValuePairs, new FragmentSwitchListener() {
                    @Override
                    public void onListSwitch(String cid, int target, @Nullable Bundle data) {
                        // Both switch callbacks clear the loading overlay before forwarding.
                        idle();
                        if (mFragmentSwitchListener != null) {
                            mFragmentSwitchListener.onListSwitch(cid, target, data);
                        }
                    }

                    @Override
                    public void onFragmentSwitch(String cid, int target, @Nullable Bundle data) {
                        idle();
                        if (mFragmentSwitchListener != null) {
                            mFragmentSwitchListener.onFragmentSwitch(cid, target, data);
                        }
                    }

                    @Override
                    public void onYodaResponse(String message, final String data) {
                        long verifySuccessTime = System.currentTimeMillis();
                        Log.d("jdoe_yoda", "onYodaResponse: verify success, cost = " + (verifySuccessTime - verifyStartTime));
                        Statistics.getChannel("techportal").writeModelView(pageKey, "b_usqw4ety", valLabMap, "c_qbkemhd7");
                        // Stopwatch.lap() gives the duration for the check event, which copies
                        // both maps and adds its fields again.
                        long duration = Stopwatch.lap();
                        Map<String, Object> valLabClone = new HashMap<>(valLabMap);
                        Map<String, Object> customClone = new HashMap<>(customMap);
                        customClone.put("duration", duration);
                        customClone.put("requestCode", mRequestCode);
                        customClone.put("action", mAction);
                        customClone.put("yodaVersion", DisplayUtils.getYodaVersion());
                        customClone.put("method", getType());
                        valLabClone.put("custom", customClone);
                        Statistics.getChannel("techportal").writeSystemCheck(pageKey, "b_ht1sxyz4", valLabClone, "c_qbkemhd7");
                        idle();
                        // Shows "核验成功". The runnable from FaceDetectionLoginStringRunnable,
                        // carrying message and data, is posted 2000 ms later, so the snackbar is
                        // visible first.
                        verifySuccessDialog("核验成功");
                        mMainHandler.postDelayed(FaceDetectionLoginStringRunnable.create(FaceDetectionLoginFragment.this, message, data), 2000);
                    }

                    @Override
                    public void onCancel(String requestCode) {
                        idle();
                        mFragmentSwitchListener.onCancel(requestCode);
                    }

                    @Override
                    public void onError(final String requestCode, final Error error) {
                        // The outcome is reported first. Then special codes get a retry dialog,
                        // and processError(..., true) handles allowed codes. Any other error gets
                        // a generic dialog whose button comes from
                        // FaceDetectionLoginErrorClickListener.
                        long duration = Stopwatch.lap();
                        Map<String, Object> valLabClone = new HashMap<>(valLabMap);
                        Map<String, Object> customClone = new HashMap<>(customMap);
                        customClone.put("duration", duration);
                        customClone.put("requestCode", mRequestCode);
                        customClone.put("action", mAction);
                        customClone.put("yodaVersion", DisplayUtils.getYodaVersion());
                        customClone.put("method", getType());
                        valLabClone.put("custom", customClone);
                        Statistics.getChannel("techportal").writeSystemCheck(pageKey, "b_ht1sxyz4", valLabClone, "c_qbkemhd7");
                        idle();
                        if (processErrorWithRefresh(requestCode, error)) {
                            verifyFlowBlock = true;
                            if (mBuilder != null) {
                                if (mBuilder.isShowing()) {
                                    mBuilder.dismiss();
                                }
                                mBuilder.setMessage(error.message, 17).setTitleVisibility(View.GONE)
                                        .setPositiveButton("再试一次", 17, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Retry posts the runnable from
                                                // FaceDetectionLoginRunnable. The dialog is left to
                                                // that runnable.
                                                mMainHandler.post(FaceDetectionLoginRunnable.create(FaceDetectionLoginFragment.this));
                                            }
                                        }).setNegativeButton(cancelActionTitle, 17, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel clears the block, opens the cancel URL if one is
                                        // set, and reports the cancel with the tag from the
                                        // server.
                                        mBuilder.dismiss();
                                        verifyFlowBlock = false;
                                        jumpUrl(cancelActionJumpURL);
                                        mFragmentSwitchListener.onCancel(requestCode);
                                    }
                                }).show();
                            }
                        } else if (!processError(requestCode, error, true)) {
                            verifyFlowBlock = true;
                            if (mBuilder != null) {
                                if (mBuilder.isShowing()) {
                                    mBuilder.dismiss();
                                }
                                // The interaction key is marked before the dialog is shown, so the
                                // error handed on later carries it.
                                error.YODErrorUserInteractionKey = 1;
                                mBuilder.setMessage(error.message, 17).setTitleVisibility(View.GONE)
                                        .setNegativeButton(errorActionTitle, 17,
                                                FaceDetectionLoginErrorClickListener.create(FaceDetectionLoginFragment.this, requestCode, error)).prepare().show();
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected boolean processError(String tag, Error error, boolean isShowInfoErrorFrag) {
        boolean isProcess = false;
        if (error != null && mFragmentSwitchListener != null) {
            if (ErrorCodeConfig.isAllowedCode(error.code, mRequestCode)) {
                isProcess = true;
                error.YODErrorUserInteractionKey = 1;
                verifyFlowBlock = true;
                if (null != mBuilder) {
                    if (mBuilder.isShowing()) {
                        mBuilder.dismiss();
                    }
                    mBuilder.setMessage(error.message, 17).setTitleVisibility(View.GONE)
                            .setNegativeButton(errorActionTitle, 17,
                                    v -> onErrorExitClick(tag, error, v)).prepare().show();
                }
            } else if (!isShowInfoErrorFrag) {
                isProcess = true;
                showInfoErrorFragment();
            }
        }
        return isProcess;
    }

    final void onErrorExitClick(String tag, Error error, View v) {
        // Dismisses, unblocks, opens the error URL if one is set, then passes the error on with
        // its tag.
        mBuilder.dismiss();
        verifyFlowBlock = false;
        jumpUrl(errorActionJumpURL);
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onError(tag, error);
        }
    }

    /** Verify passed: the caller hears of it once the success snackbar has been seen. */
    final void notifyYodaResponse(String message, final String data) {
        if (mFragmentSwitchListener != null) {
            // Uses a local reference, so the listener checked for null is the one that gets
            // called.
            FragmentSwitchListener listener = mFragmentSwitchListener;
            listener.onYodaResponse(message, data);
        }
    }

    final void startPreviewAndTimer() {
        try {
            // Preview failures are only logged. The start time is set anyway, so the durations
            // always measure from this call.
            mCameraManager.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        startLivenessVerifyTime = System.currentTimeMillis();

    }

    /** Closes the dialog, stops the preview and restarts the flow through info(). */
    final void retryAfterStop() {
        // The order is: dialog closed, block cleared, preview stopped, then info() cancels the old
        // timeout and arms a new one.
        mBuilder.dismiss();
        verifyFlowBlock = false;
        mCameraManager.stopPreview();
        info();
    }

    final void onRetryClick(View v) {
        // Unlike retryAfterStop, this leaves verifyFlowBlock true while info() runs and keeps the
        // preview going.
        verifyFlowBlock = true;
        info();
    }

    final void onCancelClick(String tag, View v) {
        // The cancel path for the shared builder dialog, reported with the caller's tag.
        mBuilder.dismiss();
        verifyFlowBlock = false;
        jumpUrl(cancelActionJumpURL);
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onCancel(tag);
        }
    }

    @Override
    protected boolean processErrorWithRefresh(String tag, Error error) {
        // True only for codes that ErrorCodeConfig.isSpecialCode accepts; a null error gives
        // false. It only classifies; the caller shows the dialog.
        boolean isProcess = false;
        if (error != null) {
            if (ErrorCodeConfig.isSpecialCode(error.code)) {
                isProcess = true;
            }
        }
        return isProcess;
    }


    @Override
    protected int getBackground() {
        // Returns 0 to the base class as this screen's background value.
        return 0;
    }

    private class ConfirmClickListener implements View.OnClickListener {
        /**
         * The retry button of the timeout prompt: it closes the prompt, unblocks, and restarts the
         * flow through info(), which arms a new timeout.
         */
        private Dialog dialog;

        public ConfirmClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            verifyFlowBlock = false;
            FaceDetectionLoginFragment.this.info();
        }
    }

    private class NegativeClickListener implements View.OnClickListener {
        /**
         * The cancel button of the timeout prompt: it closes the prompt, opens the cancel URL and
         * reports the cancel with mRequestCode.
         */
        private Dialog dialog;
        public NegativeClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            verifyFlowBlock = false;
            FaceDetectionLoginFragment.this.jumpUrl(cancelActionJumpURL);
            FaceDetectionLoginFragment.this.mFragmentSwitchListener.onCancel(mRequestCode);
        }
    }


    /**
     * Starts or restarts an attempt. It arms a new 30 s timeout, shows the loading overlay and
     * builds the request map. It then requests the prompt and parses the reply into the action,
     * upload parameters and video flag.
     */
    final void info() {

        resetDialog();

        // resetDialog has just nulled the field, so each call arms a new runnable.
        if (mDialogRunnable == null) {
            mDialogRunnable = new OverTimeRunnable();
        }
        mMainHandler.postDelayed(mDialogRunnable, OVER_TIME_INTERVAL);

        busy();

        CallerPackage caller = CallerRegistry.get(mRequestCode);
        boolean needReadLegalProvision = false;
        try {
            // Reads the flag from the caller's earlier result. A missing caller, non-Map data or a
            // non-Boolean value throws into the empty catch, leaving false.
            Object data = caller.yodaResult.data;
            if (((Map) data).containsKey("needReadLegalProvision")) {
                needReadLegalProvision = (Boolean) ((Map) data).get("needReadLegalProvision");
            }

        } catch (Exception e) {
        }

        HashMap<String, String> map = new HashMap<>();


        boolean showFaceGuide = true;
        JSONObject ui = UiConfigManager.getConfig().getUiConfig();
        if (ui!=null && ui.has("ignoreFaceGuide")) {
            try {
                // The config's "ignoreFaceGuide" is inverted: true means no "readLegalProvision"
                // is sent at all. Otherwise "1" or "0" is sent.
                showFaceGuide = ui.getBoolean("ignoreFaceGuide");
                showFaceGuide = !showFaceGuide;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (showFaceGuide) {
            map.put("readLegalProvision", (needReadLegalProvision ? "1" : "0"));
        }


        info(map, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String tag, @NonNull YodaResult result) {

                // On success the overlay is cleared. The timeout stays armed, so a reply that does
                // not start capture ends with the timeout prompt after 30 s.
                idle();
                if (result.data != null) {
                    Map response = (Map) result.data.get("prompt");
                    JSONObject resp = new JSONObject(response);
                    try {
                        if (resp.has("specified")) {
                            // This is the value that decides below whether capture starts.
                            mSpecificAction = resp.getInt("specified");
                        }
                        if (resp.has("faceAction")) {
                            resp.getInt("faceAction");
                        }
                        if (resp.has("s3")) {
                            String encryedData = resp.getString("s3");
                            if (encryedData != null) {
                                // The upload parameters are XXTEA-decrypted with the response tag
                                // as key, then parsed with Gson.
                                String plainS3 = XxteaCipher.decrypt(encryedData, tag);
                                Gson gson = new Gson();
                                mS3Parameter = gson.fromJson(plainS3, S3Parameter.class);
                            }
                        }
                        if (resp.has("returnImage")) {
                            Double imageNum = resp.getDouble("returnImage");
                            mReturnImageCount = imageNum.intValue();
                        }
                        if (resp.has("videoRecord")) {
                            int videoRecord = 0;
                            try {
                                // A "videoRecord" value that is not an int counts as 0, which
                                // turns recording off.
                                videoRecord = resp.getInt("videoRecord");
                            } catch (Exception e) {
                            }
                            mCameraManager.videoRecord = (videoRecord > 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Capture starts only for an action above 0. CameraManager is told the action, and
                // the task from FaceLoginTask is posted 200 ms later.
                if (mSpecificAction > 0) {
                    mCameraManager.setWhich(mSpecificAction);
                    mMainHandler.postDelayed(FaceLoginTask.create(FaceDetectionLoginFragment.this), 200L);
                }
            }

            @Override
            public void onError(final String tag, @NonNull final Error error) {
                idle();

                // Special codes get a dialog: cancel opens the cancel URL and reports the cancel,
                // and retry uses FaceLoginViewClickListener.
                if (processErrorWithRefresh(tag, error)) {
                    verifyFlowBlock = true;
                    mBuilder.setMessage(error.message, 17).setTitleVisibility(View.GONE)
                            .setNegativeButton(cancelActionTitle, 17, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    verifyFlowBlock = true;
                                    mBuilder.dismiss();
                                    verifyFlowBlock = false;
                                    jumpUrl(cancelActionJumpURL);
                                    if (mFragmentSwitchListener != null) {
                                        mFragmentSwitchListener.onCancel(tag);
                                    }
                                }
                            })
                            .setPositiveButton(DisplayUtils.getString(R.string.yoda_face_verify_retry), 17,
                                    FaceLoginViewClickListener.create(FaceDetectionLoginFragment.this)).prepare().show();
                } else if (processError(tag, error, false)) {
                    mMainHandler.removeCallbacks(mDialogRunnable);
                    if (mBuilder != null) {
                        if (mBuilder.isShowing()) {
                            mBuilder.dismiss();
                        }
                        mBuilder.setMessage(DisplayUtils.getString(R.string.yoda_net_check_error_tips2), 17).setTitleVisibility(View.GONE)
                                .setPositiveButton("再试一次", 17, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry posts the runnable from FaceLoginStartTask; cancel
                                        // uses FaceLoginTagClickListener with this tag.
                                        mMainHandler.post(FaceLoginStartTask.create(FaceDetectionLoginFragment.this));
                                    }
                                })
                                .setNegativeButton(cancelActionTitle, 17, FaceLoginTagClickListener.create(FaceDetectionLoginFragment.this, tag))
                                .show();
                    }
                } else {
                    // Reached only when processError returned false, which here means
                    // mFragmentSwitchListener is null. The generic exit dialog uses
                    // FaceLoginErrorClickListener.
                    error.YODErrorUserInteractionKey = 1;
                    verifyFlowBlock = true;

                    if (mBuilder != null) {
                        if (mBuilder.isShowing()) {
                            mBuilder.dismiss();
                        }
                        mBuilder.setMessage(error.message, 17).setTitleVisibility(View.GONE)
                                .setNegativeButton(errorActionTitle, 17,
                                        FaceLoginErrorClickListener.create(FaceDetectionLoginFragment.this, tag, error)).prepare().show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Logs the page view and sets full brightness. It re-registers for camera results, then
        // opens the camera only if the permission is granted. Without the permission nothing else
        // happens, so info() is not called.
        String pageKey = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("techportal").writePageView(pageKey, "c_qbkemhd7", valLabMap);
        super.onResume();
        setBrightness(1.0f);
        {
            mCameraManager.setIDetection(this);
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

            } else {
                try {
                    if (isCameraOpened) {
                        // A camera still open from an earlier resume is closed before openCamera
                        // is called again.
                        closeCamera();
                    }
                    mCameraManager.openCamera(getContext(), mRoot, mWidth, mHeight);

                    // A new FAQ button is built on each resume from uiConfig, with defaults
                    // "人脸验证遇到问题", #FE8C00 and 14.
                    mBtnFaq = new TextView(getContext());
                    try {
                        if (uiConfig!=null && uiConfig.has("faceFaqShowFaqEntry")) {
                            // Visibility changes only when the key is present; otherwise the
                            // button stays visible.
                            boolean faqEnable = uiConfig.getBoolean("faceFaqShowFaqEntry");
                            mBtnFaq.setVisibility(faqEnable ? View.VISIBLE : View.GONE);
                        }

                        if (uiConfig!=null && uiConfig.has("faceFaqActionTitle")) {
                            String title;
                            try {
                                title = uiConfig.getString("faceFaqActionTitle");
                            } catch (JSONException e) {
                                title = "人脸验证遇到问题";
                            }
                            mBtnFaq.setText(title);
                        } else {
                            mBtnFaq.setText("人脸验证遇到问题");
                        }

                        if (uiConfig!=null && uiConfig.has("faceFaqActionTitleColor")) {
                            String colorStr;
                            try {
                                colorStr = uiConfig.getString("faceFaqActionTitleColor");
                            } catch (JSONException e) {
                                colorStr = "#FE8C00";
                            }
                            // Adds a missing "#" to the colour, as for the background colour.
                            if (!colorStr.startsWith("#")) {
                                colorStr = "#" + colorStr;
                            }
                            mBtnFaq.setTextColor(Color.parseColor(colorStr));
                        } else {
                            mBtnFaq.setTextColor(Color.parseColor("#FE8C00"));
                        }

                        if (uiConfig!=null && uiConfig.has("faceFaqActionTitleFontSize")) {
                            int fontSize ;
                            try {
                                fontSize =  uiConfig.getInt("faceFaqActionTitleFontSize");
                            } catch (Exception e) {
                                fontSize = 14;
                            }
                            mBtnFaq.setTextSize(fontSize);
                        } else {
                            mBtnFaq.setTextSize(14.0f);
                        }
                    } catch (Exception e1) {
                        // Any failure while styling falls back to the default text, size and
                        // colour together.
                        mBtnFaq.setText("人脸验证遇到问题");
                        mBtnFaq.setTextSize(14.0f);
                        mBtnFaq.setTextColor(Color.parseColor("#FE8C00"));
                    }


                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                    // Centred at the bottom with a 60 dp margin. It is added through mRoot.post,
                    // so the view goes in after the current main-thread work.
                    layoutParams.bottomMargin = DisplayUtils.dpToPxInt(60.0f);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    mBtnFaq.setLayoutParams(layoutParams);
                    mBtnFaq.setOnClickListener(v -> onFaqViewClick(v));
                    mRoot.post(() -> addFaqButton());

                    isCameraOpened = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // While a dialog is waiting for the user, resuming must not start a new attempt
                // under it.
                if (verifyFlowBlock)
                    return;
                info();
            }

        }
    }

    private void setBrightness(float brightness) {
        Activity activity = getActivity();
        if (activity != null) {
            // Saves the window's current brightness before writing the new value; 1.0f is full
            // brightness.
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            mScreenBrightnssCache = params.screenBrightness;
            params.screenBrightness = brightness;
            activity.getWindow().setAttributes(params);
        }
    }

    @Override
    public void onPause() {
        String pageKey = AppUtil.generatePageInfoKey(this);
        // Logs the page leaving, closes the camera (which also cancels the timeout), then restores
        // the saved brightness.
        Statistics.getChannel("techportal").writePageDisappear(pageKey, "c_qbkemhd7", valLabMap);
        closeCamera();
        super.onPause();
        setBrightness(mScreenBrightnssCache);
    }

    private void closeCamera() {
        // Runs once per open. Besides closing the camera, it drops the pending timeout and the
        // prompt listeners, so only a later info() arms a timeout again.
        if (!isCameraOpened) {
            return;
        } else {
            isCameraOpened = false;
        }
        try {
            mMainHandler.removeCallbacks(mDialogRunnable);
            mConfirmListener = null;
            mNegativeListener = null;
            mDialogRunnable = null;

            mCameraManager.closeCamera(mRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity lifecycle callbacks are all empty; this fragment does no per-activity work in
     * them.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceStated(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityResulted(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration happens only for a CallbackHost. Without one, permission results and back
        // presses never reach this fragment through the host.
        if (context instanceof CallbackHost) {
            mActivityLifecycleController = (CallbackHost) context;
            mActivityLifecycleController.add(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // recycle() is empty here, so detaching frees nothing extra.
        recycle();
    }

    @Override
    void recycle() {

    }

    @Override
    protected void toastOnError(Error error) {
    }


    @Override
    int getType() {
        // Type code 108, reported as "method" and "type" in the statistics.
        return 108;
    }

    /**
     * Uploads one bitmap with the shared upload fields. It always reports its index, status and
     * duration into the shared array, and always counts the latch down once, whatever the outcome.
     */
    private class UploadRunnable implements Runnable {
        String fileName;
        Bitmap bitmap;
        CountDownLatch latch;
        ByteArrayOutputStream buffer = null;
        S3Parameter s3Parameter;
        int index = 0;
        final JsonArray results;

        public UploadRunnable(String fileName, int index, Bitmap bitmap, S3Parameter s3Parameter, CountDownLatch latch, JsonArray uploadCosts) {
            this.fileName = fileName;
            this.bitmap = bitmap;
            this.latch = latch;
            this.buffer = new ByteArrayOutputStream();
            this.s3Parameter = s3Parameter;
            this.results = uploadCosts;
            this.index = index;
        }


        @Override
        public void run() {
            boolean isSuccess = false;
            long start = 0;
            long end = 0;
            int duration = 0;
            try {
                // Without upload parameters nothing is sent, and the runnable reports status 0 and
                // duration 0.
                if (s3Parameter != null) {
                    HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(s3Parameter.dir)) {
                        nameValuePairs.put("key", s3Parameter.dir + fileName);
                    }
                    if (!TextUtils.isEmpty(s3Parameter.accessid)) {
                        nameValuePairs.put("AWSAccessKeyId", s3Parameter.accessid);
                    }
                    if (!TextUtils.isEmpty(s3Parameter.policy)) {
                        nameValuePairs.put("policy", s3Parameter.policy);
                    }
                    if (!TextUtils.isEmpty(s3Parameter.signature)) {
                        nameValuePairs.put("signature", s3Parameter.signature);
                    }
                    start = System.currentTimeMillis();
                    isSuccess = false;
                    // A false result gets one more attempt. An exception is not retried; it logs
                    // the failure event and reports status 0.
                    if (FaceDetUtils.post(s3Parameter.url, null, nameValuePairs, fileName, bitmap)) {
                        isSuccess = true;
                    } else {
                        isSuccess = FaceDetUtils.post(s3Parameter.url, null, nameValuePairs, fileName, bitmap);
                    }

                    if (isSuccess) {
                        uploadSuccessCount.incrementAndGet();
                    }
                    end = System.currentTimeMillis();
                    // The duration spans both attempts and is cut to int milliseconds.
                    duration = (int) (end - start);
                }
            } catch (Exception e) {
                // 上传异常时上报失败埋点
                Statistics.getChannel("techportal").writeModelView(AppUtil.generatePageInfoKey
                        (FaceDetectionLoginFragment.this), "b_techportal_sftain21_mv", valLabMap, "c_qbkemhd7");
            } finally {
                JsonObject result = new JsonObject();
                result.addProperty("index", index);
                if (isSuccess) {
                    result.addProperty("status", 1);
                } else {
                    result.addProperty("status", 0);
                }
                result.addProperty("duration", duration);
                // Locked on the shared array, which other pool threads and onBitmapReady also
                // lock.
                synchronized (results) {
                    results.add(result);
                }
                // The count-down sits in finally so the latch moves even on failure. Without it,
                // onBitmapReady would wait the full 101 s.
                latch.countDown();
            }
        }
    }

    final void jumpUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("https") || url.startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yoda://www.vendor.example/knbview"));
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }
    }


    //产品自定义UI配置
    String cancelActionTitle = "返回";
    /**
     * Defaults for the configurable UI texts and URLs. onViewCreated overwrites them from
     * uiConfig.
     */
    String cancelActionJumpURL = "";
    String errorActionTitle = "退出";
    String errorActionJumpURL = "";
    /**
     * True while a dialog or prompt is waiting for the user. onResume then skips info(), and the
     * buttons that leave the dialog clear the flag.
     */
    boolean verifyFlowBlock = false;
    /**
     * Set when the FAQ page is pushed. onActivityBackPressed clears it when it pops the page.
     */
    boolean showFaqPage = false;
    private TextView mBtnFaq;
    private ConfirmClickListener mConfirmListener;
    private NegativeClickListener mNegativeListener;

    /**
     * Read once in onViewCreated. onResume and jump2FaqPage read it again; it can be null when no
     * config exists.
     */
    private JSONObject uiConfig = null;

    private void jump2FaqPage() {
        // Cancels the timeout, then replaces the activity's root view with a web view fragment for
        // the FAQ URL, added to the back stack so back returns here. Any failure is swallowed.
        try {
            resetDialog();
            Bundle bundle = new Bundle();
            String faqUrl;
            // The URL comes from "faceFaqActionRef", with a fixed default page when the key is
            // missing or unreadable.
            if (uiConfig!=null && uiConfig.has("faceFaqActionRef")) {
                try {
                    faqUrl = uiConfig.getString("faceFaqActionRef");
                } catch (JSONException e) {
                    //default url
                    faqUrl = "http://verify.vendor.example/faceHelp";
                }
            } else {
                faqUrl = "http://verify.vendor.example/faceHelp";
            }
            bundle.putString("wenview_url", faqUrl);
            YodaWebViewFragment fragment = new YodaWebViewFragment();
            fragment.setArguments(bundle);
            showFaqPage = true;
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.yoda_activity_rootView, fragment).addToBackStack(null).commit();
        } catch (Exception e) {
            // ignore
        }

    }



    final void onFaqViewClick(View v) {
        // The FAQ button's click handler, set in onResume.
        jump2FaqPage();
    }

    final void addFaqButton() {
        // Runs through mRoot.post from onResume. It adds that resume's FAQ button to the
        // container.
        mRoot.addView(mBtnFaq);
    }

}
