/*
 * Scans a bank card with the device camera and returns the recognized number plus a cropped bitmap
 * to the caller through setResult. On first setup, the SharedPreferences flag IS_FIRST_SET_UP
 * stays true. Storage permission is then requested, a data address is fetched, and the file it
 * names is downloaded. When that download succeeds, the flag is cleared, BankCard is re-created on
 * the data and the camera opens. Later runs open the camera directly in onResume. The camera is
 * opened in onResume or the permission callbacks and closed in onPause. Each preview frame goes to
 * mPreviewCallback, which rectifies it with RectifyCard, keeps the sharpest frame in CameraPreview
 * and runs recognition through BankCard.
 */
package com.meituan.android.cashier.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meituan.android.cashier.R;
import com.dianping.utils.CollectionUtils;
import com.meituan.android.cashier.base.view.CameraPreview;
import com.meituan.android.cashier.base.view.CardViewUtils;
import com.meituan.android.cashier.model.SharedPreferenceUtils;
import com.meituan.android.cashier.model.bean.DataAddress;
import com.meituan.android.cashier.model.request.DownloadDataRequest;
import com.meituan.android.cashier.model.request.GetDataAddressRequest;
import com.meituan.android.indentifycard.BankCard;
import com.meituan.android.indentifycard.RectifyCard;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.RuntimePermissionUtils;
import com.meituan.android.paycommon.lib.utils.TransferUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对接的是R.layout.cashier__activity_camara_acitvity
 */
public class MTCCameraActivity extends PayBaseActivity implements IRequestCallback{

    public static final String EXTRA_CARD_NUM ="cardNum";
    public static final String EXTRA_PHOTO = "photo";
    public static final String PARAM_TRADENO = "tradeno";
    public static final String PARAM_PAY_TOKEN = "payToken";
    //判断是否需要下载检测文件
    public static final String IS_FIRST_SET_UP = "firstSetUp";
    /**
     * Height-to-width factor used to shrink the preview layout when the screen is narrower than
     * PREVIEW_WIDTH dp.
     */
    private static final double RATIO_OF_CARD_LENGTH_WIDTH = 0.631578947368421;
    /**
     * In dp; the frame callback rescales it by the card view's share of the screen width before
     * cropping.
     */
    private static final int EXPECTED_IMG_HEIGHT = 60;
    private static final int PREVIEW_WIDTH = 314;//单位为dp
    /**
     * Inclusive bounds on the digit count after spaces are stripped, so "6222 0000 0000 0000"
     * counts as 16.
     */
    private static final int CARD_NUM_MIN_LENGTH=15;
    private static final int CARD_NUM_MAX_LENGTH=19;
    /**
     * Tags for IRequestCallback; onRequestSucc branches on them.
     */
    public static final int REQ_FOR_DATA = 0;
    public static final int REQ_FOR_DATA_ADDRESS = 1;
    /**
     * Permission request code; it equals REQ_FOR_DATA_ADDRESS but travels through
     * onRequestPermissionsResult, not the request callbacks.
     */
    private static final int REQ_CODE_DOWNLOAD_DATA = 1;
    /**
     * Appended to the external storage directory; BankCard.CreateInstance is pointed at that path.
     */
    public static final String DEST_DATA_DIR = "/Android/com.camera.data1/data";

    /**
     * Null whenever no camera is held; openCamera and closeCamera use this as their guard, so they
     * can be called repeatedly.
     */
    private Camera mCamera = null;
    private CameraPreview mCameraPreview = null;
    private CardViewUtils mCardView = null;
    private RectifyCard mRectifyCard = null;
    private BankCard mBankCard = null;

    private Button flickerButton;
    private Button backButton;
    private FrameLayout previewLayout;
    private LinearLayout rootLayout;
    private int leftWidth;//左边照相机的真实宽度
    private DataAddress dataAddress;
    private SharedPreferences mSharedPreference;

    //只在第一次失败的时候上报MGE
    private boolean firstMGEWrongNumber = true;

    /**
     * Passed to GetDataAddressRequest and kept through onSaveInstanceState so a recreated activity
     * can still fetch data.
     */
    private String payToken;
    private String tradeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashier__activity_camara_acitvity);
        getSupportActionBar().hide();
        // A fresh launch reads from the intent; a recreation reads the bundle saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            payToken = getIntent().getStringExtra(PARAM_PAY_TOKEN);
            tradeNo = getIntent().getStringExtra(PARAM_TRADENO);
        } else {
            payToken = savedInstanceState.getString(PARAM_PAY_TOKEN);
            tradeNo = savedInstanceState.getString(PARAM_TRADENO);
        }
        // Must be set before initRuntimePermission, which reads IS_FIRST_SET_UP from it.
        mSharedPreference = SharedPreferenceUtils.getDataSharedPreferences(MTCCameraActivity.this);
        initRuntimePermission();
        flickerButton = (Button) findViewById(R.id.btn_flicker);
        backButton = (Button) findViewById(R.id.btn_back);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Usable width is the visible window width minus the root's horizontal padding. It is
        // measured here once and later sizes both CameraPreview and the narrow-screen layout.
        leftWidth = rect.width() - rootLayout.getPaddingLeft() - rootLayout.getPaddingRight();
        // Without a flash the toggle is hidden and never gets a listener.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            flickerButton.setVisibility(View.GONE);
        }else{
            flickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Camera camera = mCamera;
                    try {
                        if (camera != null) {
                            Camera.Parameters parameters = mCamera.getParameters();
                            // Toggles between torch and off using the camera's current mode, and
                            // swaps the button drawable to match; camera exceptions are printed
                            // rather than thrown.
                            if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                flickerButton.setBackgroundResource(R.drawable.cashier__flicker_normal);
                            } else {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                flickerButton.setBackgroundResource(R.drawable.cashier__flicker_pressed);
                            }
                            mCamera.setParameters(parameters);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        previewLayout = (FrameLayout) findViewById(R.id.preview_layout);
        mCardView = new CardViewUtils();
        mRectifyCard = new RectifyCard();
        mBankCard = new BankCard();
        final String destPath = Environment.getExternalStorageDirectory() + DEST_DATA_DIR;
        // On first setup the data may not exist yet; onRequestSucc calls CreateInstance again
        // after the download, so mReady is refreshed there.
        mBankCard.mReady = mBankCard.CreateInstance(destPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraOnResume();
    }

    @Override
    protected void onPause() {
        // The camera is released before the superclass pause, so the device is free while the
        // activity is in the background.
        closeCamera();
        super.onPause();
    }

    //相机启动放到runtime permission开启之后处理
    protected void cameraOnResume() {
        // While the first-setup flag is still true the camera stays closed; onRequestSucc opens it
        // once the download finishes.
        if(!mSharedPreference.getBoolean(IS_FIRST_SET_UP,true)) {
            openCamera();
        }
        try {
            // An empty flash mode means the camera has no flash control, so the toggle is hidden
            // even if the package feature is present.
            if (mCamera != null && TextUtils.isEmpty(mCamera.getParameters().getFlashMode())) {
                flickerButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openCamera() {
        // Opening needs camera permission and no camera already held; this lets onResume and the
        // permission callback both call here without opening twice.
        if (RuntimePermissionUtils.checkSelfPermission(this, Manifest.permission.CAMERA)
                && mCamera == null) {
            try {
                mCamera = Camera.open();
                Camera.Parameters params = mCamera.getParameters();
                List<Camera.Size> supportedPreviewSizes =
                    params.getSupportedPreviewSizes();
                // Targets a preview height of 600 px; see getMatchedSize for how the size is
                // chosen.
                Camera.Size previewSize = getMatchedSize(supportedPreviewSizes, 600);
                params.setPreviewSize(previewSize.width, previewSize.height);
                List<String> focusModes = params.getSupportedFocusModes();
                // Continuous-picture focus is set only when the device lists it, because
                // setParameters can reject unsupported values.
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                params.setJpegQuality(100);
                List<Camera.Size> supportPicSize = params.getSupportedPictureSizes();
                // The picture size is matched to the preview's aspect ratio, e.g. an 800x600
                // preview asks for the size closest to 1.333.
                Camera.Size picSize = getMatchedPicSize(supportPicSize, (float) previewSize.width / previewSize.height);
                params.setPictureSize(picSize.width, picSize.height);
                mCamera.setParameters(params);
                // Rotates the preview 90 degrees for the portrait layout.
                mCamera.setDisplayOrientation(90);
                mCameraPreview = new CameraPreview(MTCCameraActivity.this, mCamera, leftWidth);
                mCamera.startPreview();
                //兼容小屏手机
                if(leftWidth < TransferUtils.dip2px(getApplicationContext(), PREVIEW_WIDTH)) {
                    // On narrow screens the preview box is resized to the usable width, e.g.
                    // leftWidth 600 gives a height of (int) 378.9 = 378.
                    int newHeight = (int) (leftWidth * RATIO_OF_CARD_LENGTH_WIDTH);
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) previewLayout.getLayoutParams();
                    params1.width = leftWidth;
                    params1.height = newHeight;
                    previewLayout.setLayoutParams(params1);
                    previewLayout.invalidate();
                }
                // The preview view is added after any resize, and the frame callback is registered
                // last so frames only arrive once the view exists.
                previewLayout.addView(mCameraPreview);
                mCamera.setPreviewCallback(mPreviewCallback);
            } catch (Exception e) {
                //相机打开失败时按无相机权限处理
                if (e instanceof RuntimeException) {
                    // Camera.open throws a RuntimeException when the camera can't be connected;
                    // that case shows the no-permission dialog, which finishes the activity.
                    withoutCameraPermission();
                }else{
                    e.printStackTrace();
                }
            }
        }
    }

    protected void closeCamera() {
        if (mCamera != null) {
            try {
                // The callback is cleared before stopping, so no frame reaches mPreviewCallback
                // after the camera is released.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removing the preview lets the next openCamera add a fresh CameraPreview without
            // stacking views.
            previewLayout.removeView(mCameraPreview);
            mCameraPreview = null;
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Picks the smallest size whose height is at least the target, breaking height ties by smaller
     * width. For 1280x720, 800x600 and 640x480 with a target of 600, it returns 800x600. It
     * returns null for a null or empty list.
     */
    private Camera.Size getMatchedSize(List<Camera.Size> sizes, int height) {
        Camera.Size matchedSize = null;
        if (!CollectionUtils.isEmpty(sizes)) {
            for (Camera.Size size : sizes) {
                if (size.height >= height) {
                    if (matchedSize == null) {
                        matchedSize = size;
                    } else {
                        if (matchedSize.height > size.height) {
                            matchedSize = size;
                        } else if (matchedSize.height == size.height) {
                            if (matchedSize.width > size.width) {
                                matchedSize = size;
                            }
                        }
                    }
                }
            }
            // When no size reaches the target, the tallest size is used instead, e.g. 640x480 from
            // {640x480, 320x240}.
            if (matchedSize == null) {
                matchedSize = sizes.get(0);
                for (Camera.Size size : sizes) {
                    if (size.height > matchedSize.height) {
                        matchedSize = size;
                    }
                }
            }
        }
        return matchedSize;
    }

    /**
     * Returns the size whose width/height ratio is closest to the given ratio, or null for an
     * empty list.
     */
    private Camera.Size getMatchedPicSize(List<Camera.Size> sizes, float ratio) {
        Camera.Size matchedSize = null;
        float delta = Float.MAX_VALUE;
        if (!CollectionUtils.isEmpty(sizes)) {
            for (Camera.Size size : sizes) {
                // The comparison uses <=, so among equally close sizes the last one in the list
                // wins.
                if (Math.abs((float) size.width / (float) size.height - ratio) <= delta) {
                    delta = Math.abs((float) size.width / (float) size.height - ratio);
                    matchedSize = size;
                }
            }
        }
        return matchedSize;
    }

    @Override
    public void onRequestSucc(int tag, Object obj) {
        //下载数据成功,将值存入Preference
        if (tag == REQ_FOR_DATA) {
            // For REQ_FOR_DATA the result object is a Boolean telling whether the download
            // succeeded.
            boolean isSuccess = (boolean) obj;
            if (!isSuccess) {
                DialogUtils.showToast(MTCCameraActivity.this.getApplicationContext(), getString(R.string.cashier__camera_fail_to_download_data));
                finish();
            } else {
                // Clearing the flag means later launches skip the download and open the camera
                // directly in cameraOnResume.
                SharedPreferences.Editor mEditor = mSharedPreference.edit();
                mEditor.putBoolean(IS_FIRST_SET_UP, false);
                mEditor.apply();
                // BankCard is re-created on the freshly downloaded data before the camera starts
                // feeding frames.
                mBankCard.mReady = mBankCard.CreateInstance(Environment.getExternalStorageDirectory() + DEST_DATA_DIR);
                openCamera();
            }
        }
        if (tag == REQ_FOR_DATA_ADDRESS) {
            dataAddress = (DataAddress) obj;
            // With an empty match-file name no download starts, so the flag stays set and the
            // camera is not opened by this path.
            if(!TextUtils.isEmpty(dataAddress.getCardNoMatchFile())) {
                new DownloadDataRequest(getApplicationContext(), dataAddress.getCardNoMatchFile()).exe(this, REQ_FOR_DATA);
            }
        }
    }

    @Override
    public void onRequestException(int tag, Exception exception) {
        // Any request failure, and also a denied storage permission, ends the scan with a toast.
        DialogUtils.showToast(MTCCameraActivity.this.getApplicationContext(), getString(R.string.cashier__camera_fail_to_download_data));
        finish();
    }

    @Override
    public void onRequestFinal(int tag) {
        hideProgress();
    }

    @Override
    public void onRequestStart(int tag) {
        showProgress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the token and trade number survive recreation; camera and recognition state are
        // rebuilt.
        outState.putString(PARAM_PAY_TOKEN, payToken);
        outState.putString(PARAM_TRADENO, tradeNo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the list of missing permissions. Storage is only considered on first setup, and if it
     * is already granted the data request starts at once.
     */
    private void initRuntimePermission() {
        ArrayList<String> permission = new ArrayList<>();
        if (!RuntimePermissionUtils.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            permission.add(Manifest.permission.CAMERA);
        }
        if(mSharedPreference.getBoolean(IS_FIRST_SET_UP, true)) {
            if (!RuntimePermissionUtils.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }else{
                requestData();
            }
        }
        if (!permission.isEmpty()) {
            // All missing permissions are asked for in one request; results arrive in
            // onRequestPermissionsResult.
            RuntimePermissionUtils.requestPermissions(this, permission.toArray(new String[permission.size()]), REQ_CODE_DOWNLOAD_DATA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles each permission in order; a storage denial returns at once, so any later
        // entries, such as camera, are skipped.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!RuntimePermissionUtils.isPermissionGrant(grantResults[i])) {
                    // Reuses the request-failure path: toast, then finish.
                    onRequestException(0,null);
                    return;
                }else{
                    // Storage granted, so the first-setup data fetch can start.
                    requestData();
                }
            }else if(permissions[i].equals(Manifest.permission.CAMERA)){
                // Camera denial shows the finishing dialog. A grant re-runs cameraOnResume, which
                // still opens the camera only after first setup is complete.
                if (!RuntimePermissionUtils.isPermissionGrant(grantResults[i])) {
                    withoutCameraPermission();
                }else{
                    //6.0相机权限之后的回调
                    cameraOnResume();
                }
            }
        }
    }

    /**
     * One-button dialog whose OK finishes the activity; no result is set, so the caller gets the
     * default result.
     */
    private void withoutCameraPermission() {
        DialogUtils.showDialogWithButton(this, null, getString(R.string.cashier__camera_without_permission), 0,
                getString(R.string.cashier__ok), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
    }

    private void requestData() {
        // Tag 1 is REQ_FOR_DATA_ADDRESS, so the response is handled in that branch of
        // onRequestSucc.
        new GetDataAddressRequest(payToken,tradeNo).exe(MTCCameraActivity.this,1);
    }

    /**
     * Runs for each preview frame and drives detection, best-frame selection and recognition. On a
     * valid card number, it returns the result and finishes.
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size prevSize = null;
            try {
                // If the parameters can't be read, prevSize stays null and the frame is skipped.
                prevSize = camera.getParameters().getPreviewSize();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (prevSize != null) {
                int w = prevSize.width;
                int h = prevSize.height;
                int frameSize = data.length;
                // Only full YUV 4:2:0 frames (12 bits per pixel, as in the default NV21 format)
                // are processed; 800x600 must be 720000 bytes.
                if (frameSize != w * h * 3 / 2) {
                    return;
                }
                boolean success = mRectifyCard.RectifyCard(w, h, data, false);
                // Every frame, detected or not, updates CameraPreview's counters and outline
                // coordinates from RectifyCard, then triggers a redraw.
                mCameraPreview.nAllFrame++;
                mCameraPreview.mX0 = mRectifyCard.mX0;
                mCameraPreview.mX1 = mRectifyCard.mX1;
                mCameraPreview.mY0 = mRectifyCard.mY0;
                mCameraPreview.mY1 = mRectifyCard.mY1;
                mCameraPreview.invalidate();

                if (success) {
                    // The best-frame buffer is allocated once and reused, since every valid frame
                    // has the same length.
                    if (mCameraPreview.bestFrame_Byte == null) {
                        mCameraPreview.bestFrame_Byte = new byte[data.length];
                    }

                    // The frame with the highest nGradThres so far is copied aside, and nBestFrame
                    // records its index before nFrame advances.
                    if (mRectifyCard.nGradThres > mCameraPreview.nBestGrad) {
                        mCameraPreview.nBestGrad = mRectifyCard.nGradThres;
                        System.arraycopy(data, 0, mCameraPreview.bestFrame_Byte, 0, data.length);
                        mCameraPreview.nBestFrame = mCameraPreview.nFrame;
                    }

                    // nFrame counts only successfully rectified frames; once it reaches 50, no
                    // further recognition is tried.
                    mCameraPreview.nFrame++;
                    if (mCameraPreview.nFrame < 50) {
                        boolean bEnoughFrame = false;
                        // After 15 good frames, every frame re-rectifies the stored best frame and
                        // attempts recognition.
                        if (mCameraPreview.nFrame > 15) {
                            mRectifyCard.RectifyCard(w, h, mCameraPreview.bestFrame_Byte, true);
                            bEnoughFrame = true;
                        } else {
                            // Before that, only frames 5, 10 and 15 re-rectify the best frame.
                            // Recognition then runs only when BlurDetect returns false.
                            if (mCameraPreview.nFrame % 5 == 0) {
                                mRectifyCard.RectifyCard(w, h, mCameraPreview.bestFrame_Byte, true);
                            } else {
                                return;
                            }
                            if (!mBankCard.BlurDetect(
                                    mRectifyCard.mWidth, mRectifyCard.mHeight,
                                    mRectifyCard.mData, mCameraPreview.nFrame)) {
                                bEnoughFrame = true;
                            }
                        }

                        if (success && bEnoughFrame) {
                            // Recognition fills mCardView's text and positions only when the
                            // BankCard data loaded; otherwise getCardNum reflects whatever
                            // mCardView already holds.
                            if (mBankCard.mReady) {
                                mBankCard.RecognizeCard(mRectifyCard.mWidth,
                                        mRectifyCard.mHeight,
                                        mRectifyCard.mData, mCardView.mText,
                                        mCardView.mPosi);
                            }
                            String cardNum = mCardView.getCardNum();
                            int cardNumLength = cardNum.replace(" ", "").length();
                            // The number is accepted only if non-empty and 15 to 19 digits long
                            // once spaces are removed; otherwise scanning continues with the next
                            // frame.
                            if (!TextUtils.isEmpty(cardNum) && cardNumLength >= CARD_NUM_MIN_LENGTH && cardNumLength <= CARD_NUM_MAX_LENGTH) {
                                int wBmp = mRectifyCard.mWidth;
                                int hBmp = mRectifyCard.mHeight;
                                int expectedHeight = TransferUtils.dip2px(getApplicationContext(),EXPECTED_IMG_HEIGHT);
                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                // Multiplying before dividing keeps integer precision; e.g. 180
                                // px, a card view 540 wide and a 1080-wide screen give 90.
                                expectedHeight = (mCardView.getWidth()*expectedHeight)/metrics.widthPixels;
                                mCardView.initTopAndBottom(hBmp,expectedHeight);
                                Bitmap bmp = Bitmap.createBitmap(mCardView
                                        .getWidth(), mCardView.getHeight(),
                                        Bitmap.Config.ARGB_8888);
                                // The crop starts at row getY and column getX of the rectified
                                // image, with stride wBmp; y 100, x 20, width 800 gives offset
                                // 80020.
                                bmp.setPixels(mRectifyCard.mData, mCardView
                                                .getY()
                                                * wBmp
                                                + mCardView.getX(),
                                        wBmp, 0, 0, mCardView.getWidth(),
                                        mCardView.getHeight());
                                // The result is added to the launching intent and returned with
                                // RESULT_OK, so the caller reads EXTRA_PHOTO and EXTRA_CARD_NUM.
                                Intent intent = MTCCameraActivity.this.getIntent();
                                intent.putExtra(MTCCameraActivity.EXTRA_PHOTO, bmp);
                                intent.putExtra(MTCCameraActivity.EXTRA_CARD_NUM,
                                        mCardView.getCardNum());
                                MTCCameraActivity.this.setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                if(TextUtils.isEmpty(cardNum)) {
                                    // The failure event is logged only for the first bad result,
                                    // whether empty or of illegal length; the flag is then cleared
                                    // for the rest of the activity.
                                    if (firstMGEWrongNumber) {
                                        AnalyseUtils.mge(getString(R.string.cashier__mge_cid_scan_card), getString(R.string.cashier__mge_act_scan_card_fail), getString(R.string.cashier__mge_lab_scan_card_fail_empty_card_num));
                                    }
                                    firstMGEWrongNumber=false;
                                }else{
                                    if(firstMGEWrongNumber) {
                                        AnalyseUtils.mge(getString(R.string.cashier__mge_cid_scan_card), getString(R.string.cashier__mge_act_scan_card_fail), getString(R.string.cashier__mge_lab_scan_card_fail_illegal_card_num));
                                    }
                                    firstMGEWrongNumber=false;
                                }
                            }
                        }
                    }
                }
            }
        }
    };
}
