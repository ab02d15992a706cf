/*
 * Runs a camera screen that reads a bank card number from live preview frames. On resume it opens
 * the camera at the preview size closest to the screen, once camera permission is granted. It also
 * starts a timer that restarts autofocus every 1800 ms. Each preview frame goes through a
 * sharpness check, card-area extraction and digit recognition. The first non-empty number opens
 * DisplayCardNumActivity, and the number that screen confirms is handed back to the caller in this
 * activity's own launch intent. Pause releases the camera and timer; stop uploads the last card
 * image when the launch URI allows it.
 */
package com.meituan.android.paybase.camera;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.indentifycard.BankCardOcr;
import com.meituan.android.indentifycard.ExtractBankCard;
import com.meituan.android.paybase.R;
import com.meituan.android.paybase.activity.BaseActivity;
import com.meituan.android.paybase.config.PayConfig;
import com.meituan.android.paybase.dialog.BasePayDialog;
import com.meituan.android.paybase.net.PayBaseSerivce;
import com.meituan.android.paybase.net.ServiceCreator;
import com.meituan.android.paybase.utils.CollectionUtils;
import com.meituan.android.paybase.utils.ErrorLogger;
import com.meituan.android.paybase.utils.PageStatReporter;
import com.meituan.android.paybase.utils.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PayBaseCameraActivity extends BaseActivity {

    /**
     * Runs on the Timer's background thread, not the UI thread. Cancelling before autofocus makes
     * each period start a fresh focus pass. Exceptions are logged rather than thrown, because an
     * uncaught exception would end the Timer thread and stop all later refocusing.
     */
    class AutoFocusTask extends TimerTask {

        @Override
        public void run() {
            if (null != mCamera) {
                try {
                    mCamera.cancelAutoFocus();
                    mCamera.autoFocus(mAutoFocusCallback);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        }
    }

    /**
     * Used both for the runtime permission request and for the settings dialog; when this code
     * comes back through onActivityResult, the permission check runs again.
     */
    private static final int REQ_CODE_PERMISSION_CAMERA_FOR_PHOTO = 11;
    private Camera mCamera = null;
    private CameraPreview mCameraPreview = null;
    private BankCardOcr bankCardOcr = null;
    private ExtractBankCard extractCard = null;

    /**
     * 是否上传卡片图片
     */
    private boolean upLoadPic = false;
    /**
     * 扫出来的卡片图片
     */
    private Bitmap cardPic = null;
    /**
     * Stops the display screen from being launched again by frames that keep arriving after the
     * first hit; cameraOnResume resets it, so scanning starts over after a return.
     */
    private boolean gotCardNum = false;
    public static final String EXTRA_CARD_NUM = "cardNum";
    public static final String EXTRA_NUM_PHOTO = "numPhoto";
    public static final String EXTRA_PHOTO = "photo";
    public static final String EXTRA_UPLOAD_PIC = "uploadPic";
    public static final int CARD_OCR_MAX_COUNT = 5;
    /**
     * 识别次数
     */
    private int cardOcrCount = 0;
    private String payToken;
    private String transId;
    private String userId;
    private ViewGroup rootLayout;
    private FrameLayout previewLayout;
    //预览区域可用宽度
    private int leftWidth;
    private Button flickerButton;
    private Button backButton;
    private Timer timer;
    /**
     * Set in onCreate; both back paths subtract it from the current time and log the stay in whole
     * seconds.
     */
    private long enterTime;

    public static final int REQ_DISPLAY_CARD_NUM = 1111;

    /**
     * Frames are dropped early if the preview size can't be read, the buffer length is wrong, or
     * the image is not sharp enough. Only frames where a card area is found reach the OCR step and
     * count toward cardOcrCount.
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            Camera.Size size = null;
            try {
                size = camera.getParameters().getPreviewSize();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == size) {
                return;
            }
            int width = size.width;
            int height = size.height;
            // A default NV21 frame holds width*height luma bytes plus half that again for chroma.
            // For 1280x720 that is 921600 + 460800 = 1382400 bytes; any other length is skipped.
            if (data.length != width * height * 3 / 2) {
                return;
            }
            //  isClearSafety 判断图片是否足够清晰
            if (!extractCard.isClearSafety(data, width, height)) {
                return;
            }
            int[] array = new int[23];//扫描的结果数组
            int[] sequence = new int[23];//扫描结果的序列，为0处插入空格
            int[] rect = new int[2];//扫描结果的上下边界
            // Both buffers are 428*270 = 115560 ints, the fixed size that the extraction and OCR
            // calls are given below.
            int[] novoltijPixels = new int[428 * 270];//参数长宽规定为428*270
            int[] plaintPixels = new int[428 * 270];//参数长宽规定为428*270

            // Writes the card region into novoltijPixels; only a return value of 1 counts as a
            // found card.
            int reocResult = extractCard.extractBankCardSafety(data, width, height, novoltijPixels, 0, 0);

            boolean foundCardArea = reocResult == 1;
            //复制一份像素用于生成卡片图片
            System.arraycopy(novoltijPixels, 0, plaintPixels, 0, novoltijPixels.length);
            if (foundCardArea) {
                // Returns how many digits were read. It fills array with the digits, sequence with
                // their layout and rect with the top and bottom rows of the number line.
                int numberCount = bankCardOcr.cardOcrSafety(428, 270, novoltijPixels, array, sequence, rect);
                cardOcrCount++;
                // Processes the copy using the number line's bottom row. cardPic is replaced on
                // every frame with a found card, so an upload sends the latest one.
                extractCard.getLegalImageSafety(428, 270, plaintPixels, rect[1]);
                cardPic = Bitmap.createBitmap(plaintPixels, 428, 270, Bitmap.Config.ARGB_8888);
                String cardNum = null;

                if (numberCount > 0) {
                    // A zero in sequence marks a gap: it adds a space and skips that slot. With
                    // sequence [1,1,1,1,0,1,...], four digits fill slots 0 to 3, then slot 4 is
                    // zero, which gives "1234 5678".
                    int digitIndex = 0, seqIndex = 0;
                    StringBuilder builder = new StringBuilder();
                    while (digitIndex < numberCount) {
                        if (sequence[seqIndex] == 0) {
                            seqIndex++;
                            builder.append(" ");
                        }
                        builder.append(array[digitIndex]);
                        digitIndex++;
                        seqIndex++;
                    }
                    cardNum = builder.toString();
                }

                // cardNum is non-empty only when numberCount was above zero.
                if (!TextUtils.isEmpty(cardNum) && !gotCardNum) {
                    gotCardNum = true;
                    // The strip covers rows rect[0] up to rect[1]. The offset rect[0]*428 with
                    // stride 428 starts the copy at that row; for rect {120, 160} this gives a
                    // 428x40 bitmap.
                    Bitmap numPhoto = Bitmap.createBitmap(428, rect[1] - rect[0], Bitmap.Config.ARGB_8888);
                    numPhoto.setPixels(plaintPixels, rect[0] * 428, 428, 0, 0, 428, rect[1] - rect[0]);
                    Intent intent = new Intent(PayBaseCameraActivity.this, DisplayCardNumActivity.class);
                    intent.putExtra(EXTRA_NUM_PHOTO, numPhoto);
                    intent.putExtra(EXTRA_CARD_NUM, cardNum);
                    startActivityForResult(intent, REQ_DISPLAY_CARD_NUM);
                    ErrorLogger.logEvent(getString(R.string.paybase__mge_cid_scan_card), getString(R.string.paybase__mge_act_got_result));
                    ErrorLogger.logEvent(getString(R.string.paybase__mge_cid_scan_card), String.valueOf(cardOcrCount));
                }
            }
        }
    };

    /**
     * The focus result is ignored; the timer alone drives refocusing.
     */
    private Camera.AutoFocusCallback mAutoFocusCallback = PayBaseCameraActivity::onAutoFocusComplete;

    /**
     * Switches the torch by the current flash mode and swaps the button drawable to match.
     * getFlashMode returns null where flash is unsupported, and that exception is caught along
     * with any from setParameters.
     */
    final void toggleFlicker(View view) {
        if (mCamera != null) {
            try {
                Camera.Parameters p = mCamera.getParameters();
                if (p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flickerButton.setBackgroundResource(R.drawable.paybase__flicker_normal);
                } else {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flickerButton.setBackgroundResource(R.drawable.paybase__flicker_pressed);
                }
                mCamera.setParameters(p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the same back-press event and stay time as onBackPressed before finishing.
     */
    final void onBackButtonClick(View view) {
        long stayTime = System.currentTimeMillis() - enterTime;
        ErrorLogger.logEvent(getString(R.string.paybase__mge_cid_scan_card), getString(R.string.paybase__mge_act_on_back_press), getString(R.string.paybase__mge_lab_stay_time, stayTime / 1000));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before the layout is inflated.
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.paybase__background_color);
        setContentView(R.layout.paybase__activity_camara_acitvity);
        getSupportActionBar().hide();
        ErrorLogger.logEvent(getString(R.string.paybase__mge_cid_scan_card), getString(R.string.paybase__mge_act_start_scan), getString(R.string.paybase__mge_lab_start_acan));

        // Asks for permission here; if it is missing, openCamera returns early in onResume, and a
        // later grant opens the camera through onRequestPermissionsResult.
        initRuntimePermission();

        flickerButton = (Button) findViewById(R.id.btn_flicker);
        backButton = (Button) findViewById(R.id.btn_back);
        rootLayout = (ViewGroup) findViewById(R.id.root);
        previewLayout = (FrameLayout) findViewById(R.id.surface);
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // Width left for the preview, for example 1080 minus 32 and 32 of padding gives 1016; it
        // is passed to CameraPreview.
        leftWidth = rect.width() - rootLayout.getPaddingLeft() - rootLayout.getPaddingRight();
        enterTime = System.currentTimeMillis();
        if (getIntent() != null) {
            // Read from the launch URI's query; uploading is enabled only when can_upload_img is
            // exactly "true".
            upLoadPic = "true".equals(getIntent().getData().getQueryParameter("can_upload_img"));
            payToken = getIntent().getData().getQueryParameter("pay_token");
            transId = getIntent().getData().getQueryParameter("trans_id");
            userId = getIntent().getData().getQueryParameter("userid");
        }

        // Hides the torch button on devices without a flash feature; cameraOnResume can also hide
        // it when the opened camera reports no flash mode.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flickerButton.setVisibility(View.GONE);
        } else {
            flickerButton.setOnClickListener(this::toggleFlicker);
        }
        backButton.setOnClickListener(this::onBackButtonClick);

        // Created here, before onResume opens the camera, because the preview callback uses both
        // objects on every frame.
        bankCardOcr = new BankCardOcr();
        extractCard = new ExtractBankCard();
    }

    @Override
    protected void onPause() {
        // Releases the camera and stops the focus timer on every pause; onResume reopens both.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ErrorLogger.logModelEvent("b_jnbDw", "MTCCameraActivity", "POP", null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ErrorLogger.logModelEvent("b_r3Uej", "MTCCameraActivity", "CLOSE", null);
        // Runs on every stop while enabled. If no card was found yet, cardPic is null, the Base64
        // string is null, and nothing is sent.
        if (upLoadPic) {
            upLoadCardPic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatReporter.reportPageView(Statistics.getPageName(), getPageProperties(), "pay");
        cameraOnResume();
    }


    /**
     * Called from onResume and again after a permission grant. The old timer is cancelled first,
     * because a cancelled Timer can't be reused and two timers would both refocus. The timer is
     * started even when no camera opened; the task then does nothing.
     */
    protected void cameraOnResume() {
        openCamera();
        //每次resume以后重置扫码次数
        cardOcrCount = 0;
        gotCardNum = false;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new AutoFocusTask(), 0, 1800);

        //getFlashMode 可能抛出运行时异常，需要保护
        try {
            // An empty flash mode means no flash on this camera, so the button is hidden.
            if (mCamera != null
                    && TextUtils.isEmpty(mCamera.getParameters().getFlashMode())) {
                //闪光灯不支持
                flickerButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Does nothing without camera permission, or when a camera is already held, so repeated calls
     * while open are harmless.
     */
    protected void openCamera() {

        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            return;
        }

        if (mCamera == null) {
            ErrorLogger.logEvent(getString(R.string.paybase__mge_cid_scan_card), getString(R.string.paybase__mge_act_open_camera));
            try {
                mCamera = Camera.open();
                Camera.Parameters params = mCamera.getParameters();
                //获取和屏幕最接近的预览大小
                Camera.Size bestPreviewSize = getMatchedSize(params.getSupportedPreviewSizes(), getWindowManager().getDefaultDisplay());
                //设置预览参数
                params.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
                //设置聚焦模式
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                //设置JPEG图片质量
                params.setJpegQuality(100);
                // Gives the shape that the picture size must match, for example 1920/1080 ≈ 1.778.
                float previewRatio = (float) bestPreviewSize.width / bestPreviewSize.height;
                //获得和图像比例最接近的图片大小分辨率
                Camera.Size bestPictureSize = getMatchedPicSize(params.getSupportedPictureSizes(), previewRatio);
                //设置图片分辨率
                params.setPictureSize(bestPictureSize.width, bestPictureSize.height);

                mCamera.setParameters(params);
                // Rotates the landscape sensor output for a portrait screen.
                mCamera.setDisplayOrientation(90);

                // Clears any earlier preview before adding one bound to the new camera instance.
                previewLayout.removeAllViews();
                mCameraPreview = new CameraPreview(this, mCamera, leftWidth);
                previewLayout.addView(mCameraPreview);

                // The frame callback is registered before the preview starts, so no early frames
                // are missed.
                mCamera.setPreviewCallback(mPreviewCallback);
                mCamera.startPreview();
            } catch (Exception e) {
                ErrorLogger.logEvent(getString(R.string.paybase__mge_cid_scan_card), getString(R.string.paybase__mge_act_fail_open_camera));
                //运行时异常按没有相机权限处理
                if (e instanceof RuntimeException) {
                    withoutCameraPermission();
                } else {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels the timer first so the focus task can't touch a released camera. The callback is
     * cleared before stopping the preview so no more frames arrive. The field is nulled so
     * openCamera opens a new camera next time.
     */
    protected void closeCamera() {
        // 取消聚焦定时任务
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Puts the torch button back to its off drawable, since the torch state ends with the
            // released camera.
            if (flickerButton.getVisibility() == View.VISIBLE) {
                flickerButton.setBackgroundResource(R.drawable.paybase__flicker_normal);
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 从相机支持的分辨率中计算出最适合的预览界面尺寸
     *
     * @param sizes
     * @return 从相机支持的分辨率中计算出最合适的尺寸
     */
    private Camera.Size getMatchedSize(List<Camera.Size> sizes, Display display) {
        // Camera sizes are landscape while the display is portrait, so width is compared with
        // display height. On a 1080x1920 display, 1920x1080 scores 0 and stops the search, while
        // 1280x720 scores 640+360=1000. The strict < keeps the earlier size when scores tie. A
        // null result makes openCamera throw.
        if (CollectionUtils.isEmpty(sizes)) {
            return null;
        }

        List<Camera.Size> supportedPreviewSizes = sizes;
        Camera.Size minDiffSize = null;
        int minDiffWidth = Integer.MAX_VALUE;

        for (Camera.Size size : supportedPreviewSizes) {

            int diffWidth = Math.abs(size.width - display.getHeight()) + Math.abs(size.height - display.getWidth());

            if (diffWidth == 0) {
                minDiffSize = size;
                break;
            } else if (diffWidth < minDiffWidth) {
                minDiffWidth = diffWidth;
                minDiffSize = size;
            }
        }

        return minDiffSize;
    }

    /**
     * 获取与预览图片比较接近的图片大小分辨率
     *
     * @param sizes
     * @param previewRatio 预览图片比例
     * @return 尺寸
     */
    private Camera.Size getMatchedPicSize(List<Camera.Size> sizes, float previewRatio) {

        if (CollectionUtils.isEmpty(sizes)) {
            return null;
        }
        List<Camera.Size> pictureSizes = sizes;
        Camera.Size bestPicSize = null;
        float minRatioDiff = Float.MAX_VALUE;

        for (Camera.Size size : pictureSizes) {
            float picRatio = (float) size.width / size.height;

            // The <= lets a later size with an equal ratio difference replace an earlier one, so
            // the last of several equal matches wins.
            if (Math.abs(picRatio - previewRatio) <= minRatioDiff) {
                minRatioDiff = Math.abs(picRatio - previewRatio);
                bestPicSize = size;
            }
        }
        return bestPicSize;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private boolean isShowCameraRationale;

    /**
     * Records whether a rationale would show before asking. cameraPermissionDenied uses it to tell
     * an earlier soft denial apart from a case where the system no longer prompts.
     */
    private void initRuntimePermission() {
        List<String> permissionNeeded = new ArrayList<>();
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            permissionNeeded.add(Manifest.permission.CAMERA);
            isShowCameraRationale = PermissionUtils.shouldShowRationale(this, Manifest.permission.CAMERA);
        }

        if (!permissionNeeded.isEmpty()) {
            PermissionUtils.requestPermissions(PayBaseCameraActivity.this,
                    permissionNeeded.toArray(new String[permissionNeeded.size()]),
                    REQ_CODE_PERMISSION_CAMERA_FOR_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera entry matters. A grant calls cameraOnResume directly, because onResume
        // has already run without permission.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                if (!PermissionUtils.isGranted(grantResults[i])) {
                    cameraPermissionDenied();
                } else {
                    cameraOnResume();
                }
            }
        }
    }

    private void withoutCameraPermission() {
        ErrorLogger.logEvent(getString(R.string.paybase__mge_cid_scan_card), getString(R.string.paybase__mge_act_fail_get_perimission), getString(R.string.paybase__mge_lab_fail_get_camera_perimission));
        new BasePayDialog.Builder(this)
                .setMessage(getString(R.string.paybase__camera_without_permission))
                .setPositiveButton(getString(R.string.paybase__ok), this::onWithoutPermissionOk).create().show();
    }

    /**
     * Confirming the no-permission dialog closes the scanner.
     */
    final void onWithoutPermissionOk(Dialog dialog) {
        finish();
    }

    private void cameraPermissionDenied() {
        // If a rationale shows now or did before the request, the plain no-permission dialog
        // appears. Otherwise a settings dialog opens, and its confirm callback also leads to that
        // dialog.
        if (PermissionUtils.shouldShowRationale(this, Manifest.permission.CAMERA) || isShowCameraRationale) {
            withoutCameraPermission();
        } else {
            PermissionUtils.showPermissionSettingDialog(PayBaseCameraActivity.this,
                    getString(R.string.paybase__permission_camera_message),
                    REQ_CODE_PERMISSION_CAMERA_FOR_PHOTO,
                    this::onCameraRationaleConfirmed);
        }
    }

    final void onCameraRationaleConfirmed() {
        withoutCameraPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen checks the permission again and asks again if it is
        // still missing.
        if (requestCode == REQ_CODE_PERMISSION_CAMERA_FOR_PHOTO) {
            initRuntimePermission();
        } else if (requestCode == REQ_DISPLAY_CARD_NUM) {
            // On any non-OK result the scanner stays open; the onResume that follows resets
            // gotCardNum, so scanning starts again.
            if (resultCode != RESULT_OK) {
                //如果结果显示不成功就继续扫描
                return;
            }
            // The fixed flag only adds a log event. The number returned comes from fixedNum, and
            // it is sent back to the caller under EXTRA_CARD_NUM in this activity's own launch
            // intent.
            boolean fixed = data.getBooleanExtra("fixed", false);
            if (fixed) {
                ErrorLogger.logEvent(getString(R.string.paybase__mge_cid_scan_card), getString(R.string.paybase__mge_act_got_fail_result));
            }
            String cardNum = data.getStringExtra("fixedNum");
            Intent finalIntent = getIntent();
            finalIntent.putExtra(PayBaseCameraActivity.EXTRA_CARD_NUM, cardNum);
            setResult(RESULT_OK, finalIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        long stayTime = System.currentTimeMillis() - enterTime;
        ErrorLogger.logEvent(getString(R.string.paybase__mge_cid_scan_card), getString(R.string.paybase__mge_act_on_back_press), getString(R.string.paybase__mge_lab_stay_time, stayTime / 1000));
        super.onBackPressed();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Turns off the transition animation for every activity this screen starts for a result.
        overridePendingTransition(0, 0);
    }

    /**
     * 上传卡片
     */
    private void upLoadCardPic() {
        // Sends the Base64 image together with the ids from genUploadCardPicMap; the send is
        // skipped when there is no image.
        String b64 = bitmapToBase64(cardPic);
        if (!TextUtils.isEmpty(b64)) {
            PayBaseSerivce serivce = ServiceCreator.getInstance().getService(PayBaseSerivce.class, null, 0);
            serivce.uploadCardPic(genUploadCardPicMap(b64), PayConfig.getInstance().getExtraParam());
        }
    }

    /**
     * bitmap转为base64
     *
     * @param bitmap
     * @return
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 70. Base64.DEFAULT adds line breaks to the encoded text.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public HashMap<String, Object> getPageProperties() {
        HashMap<String, Object> map = new HashMap<>();
        // IS_LIMIT is "TRUE" when camera permission is granted and "FALSE" otherwise.
        if (PermissionUtils.checkPermission(PayBaseCameraActivity.this, Manifest.permission.CAMERA)) {
            map.put("IS_LIMIT", "TRUE");
        } else {
            map.put("IS_LIMIT", "FALSE");
        }
        return map;
    }

    public HashMap<String, String> genUploadCardPicMap(String pic) {
        HashMap<String, String> map = new HashMap<>();
        map.put("image", pic);
        // trans_id and pay_token are added only together, when both are non-empty; userid is added
        // on its own.
        if (!TextUtils.isEmpty(transId) && !TextUtils.isEmpty(payToken)) {
            map.put("trans_id", transId);
            map.put("pay_token", payToken);
        }
        if (!TextUtils.isEmpty(userId)) {
            map.put("userid", userId);
        }
        return map;
    }

    /**
     * Target of mAutoFocusCallback; it does nothing with the focus result.
     */
    static void onAutoFocusComplete(boolean success, Camera paramCamera) {

    }
}
