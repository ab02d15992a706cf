/*
 * Shows one captured photo fitted to the screen and, on confirm, either returns RESULT_OK to the
 * caller (PREVIEW_TYPE) or compresses and uploads every non-empty path. For ID cards, the two face
 * uploads may be in flight at once; the two uploading flags and the results array track them. Once
 * both have replied and every slot holds a URL, the URLs are sent for authentication, which leads
 * either to the ID card demo screen with "success" or to the hand-held photo flow. For
 * HAND_CARD_TYPE a single upload returns to the demo screen. The activity is its own
 * RequestCallback, and the request codes tell each reply apart.
 */
package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseUtils;
import com.meituan.android.paybase.common.dialog.alert.AlertDialogBuilder;
import com.meituan.android.paybase.config.PayConfig;
import com.meituan.android.paybase.dialog.ToastUtils;
import com.meituan.android.paybase.dialog.progressdialog.MTProgressDialog;
import com.meituan.android.paybase.idcard.bean.AuthenticationResult;
import com.meituan.android.paybase.idcard.bean.UploadImgResult;
import com.meituan.fd.xiaodai.ocr.compress.CompressCallback;
import com.meituan.fd.xiaodai.ocr.compress.ImageCompressor;
import com.meituan.android.paybase.idcard.params.IdCardAnalyseParams;
import com.meituan.android.paybase.idcard.request.IdCardOcrRequestService;
import com.meituan.android.paybase.net.ServiceCreator;
import com.meituan.android.paybase.retrofit.PayException;
import com.meituan.android.paybase.retrofit.RequestCallback;
import com.meituan.android.paybase.utils.ErrorLogger;
import com.meituan.android.paybase.utils.UploadUtils;

import java.io.File;
import java.io.IOException;

/**
 * 身份证识别-预览身份正反面图片
 */
public class OcrCapturePreviewActivity extends PayBaseActivity implements View.OnClickListener, RequestCallback {

    /**
     * Request codes given to ServiceCreator and matched in onRequestSucc and onRequestException to
     * tell which upload or the authentication replied.
     */
    private static final int REQ_FIRST_PIC = 56;
    private static final int REQ_SECOND_PIC = 57;
    private static final int REQ_CONFIRM_OCR = 59;
    private static final int REQ_HAND_PIC = 60;
    /**
     * Values of the "type" extra. upload treats every type other than HAND_CARD_TYPE as an ID card
     * face.
     */
    public static final int PREVIEW_TYPE = 0;
    public final static int IDCARD_TYPE = 1;
    public final static int HAND_CARD_TYPE = 2;

    private int type = PREVIEW_TYPE;
    private String[] paths;
    /**
     * One URL slot per uploaded path. onCreate resizes it to paths.length, but when paths is null
     * or empty it keeps three slots. Authentication starts only when every slot is non-empty, so
     * the length must equal the number of uploads.
     */
    private String[] results = new String[3];
    private String showPath;
    /**
     * Each is set just before its upload request is issued and cleared on success or exception;
     * both false means no card-face upload is outstanding.
     */
    private boolean isFirstPicUploading = false;
    private boolean isSecondPicUploading = false;

    /**
     * showPath is the image displayed, and path lists the files to upload on confirm; an empty
     * showPath makes the new activity finish at once.
     */
    public static void startActivity(Activity context, String showPath, int type, String... path) {
        Intent i = new Intent(context, OcrCapturePreviewActivity.class);
        i.putExtra("paths", path);
        i.putExtra("type", type);
        i.putExtra("showPath", showPath);
        context.startActivity(i);
    }

    /**
     * Same extras as startActivity. Only the PREVIEW_TYPE confirm sets RESULT_OK for the caller's
     * requstCode.
     */
    public static void startActivityForResult(Activity context, int requstCode, String showPath, int type, String... path) {
        Intent i = new Intent(context, OcrCapturePreviewActivity.class);
        i.putExtra("paths", path);
        i.putExtra("type", type);
        i.putExtra("showPath", showPath);
        context.startActivityForResult(i, requstCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and fullscreen flags are applied before super.onCreate and
        // setContentView, because window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawableResource(R.color.paybase__transparent);
        setContentView(R.layout.paybase__ocr_activity_capture_preview);

        type = getIntent().getIntExtra("type", PREVIEW_TYPE);
        paths = getIntent().getStringArrayExtra("paths");
        showPath = getIntent().getStringExtra("showPath");
        // Nothing to preview, so the screen closes without wiring any views.
        if (TextUtils.isEmpty(showPath)) {
            finish();
            return;
        }
        // Sizes results to the path count so the all-slots-filled check in onRequestSucc matches
        // the number of uploads.
        if (paths != null && paths.length != 0) {
            results = new String[paths.length];
        }
        ImageView img_back = findViewById(R.id.img_back);
        TextView txt_retry = findViewById(R.id.txt_retry);
        TextView txt_confirm = findViewById(R.id.txt_confirm);
        ImageView img = findViewById(R.id.img);
        img_back.setOnClickListener(this);
        txt_retry.setOnClickListener(this);
        txt_confirm.setOnClickListener(this);
        if (type == PREVIEW_TYPE) {
            txt_confirm.setText("确认");
        } else {
            txt_confirm.setText("确认并提交");
        }
        // getRealSize includes system decorations and exists from API 17; older devices fall back
        // to getSize.
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getRealSize(realSize);
        } else {
            getWindowManager().getDefaultDisplay().getSize(realSize);
        }
        // With inJustDecodeBounds only the dimensions are read, so the full bitmap is not
        // allocated just to measure it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(showPath, options);
        int picWidth = options.outWidth;
        int picHeight = options.outHeight;

        // Shrinks by the larger ratio so the picture fits inside the screen with its aspect kept.
        // For example, 3000x4000 on 1080x1920 gives ratios 2.78 and 2.08, so dividing by 2.78
        // yields 1080x1440. An undecodable file reports -1 sizes and skips this branch.
        if(picWidth > realSize.x || picHeight > realSize.y){
            float widthScale = picWidth * 1.0f / realSize.x;
            float heightScale = picHeight * 1.0f / realSize.y;
            float maxScale = Math.max(widthScale, heightScale);
            picWidth = (int)(picWidth / maxScale);
            picHeight = (int)(picHeight / maxScale);
        }

        PayConfig.getInstance().getImageLoader().load(showPath).resize(picWidth , picHeight).centerInside().into(img);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        } else if (v.getId() == R.id.txt_retry) {
            AnalyseUtils.logEvent(getPageName(), "点击重新拍照", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
            finish();
        } else if (v.getId() == R.id.txt_confirm) {
            AnalyseUtils.logEvent(getPageName(), "点击确认", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
            // Each non-empty path is compressed and uploaded on its own with its array index. A
            // missing file stops the loop and finishes the screen, but uploads already started for
            // earlier indices keep running.
            if (type != PREVIEW_TYPE) {
                for (int i = 0; i < paths.length; i++) {
                    String path = paths[i];
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    if (!new File(path).exists()) {
                        ToastUtils.showToast(this, "文件不存在，请重新拍摄");
                        finish();
                        hideProgress();
                        return;
                    }
                    // The index picks the request code and the results slot (0 is the front,
                    // others the back).
                    final int index = i;
                    compress(path, index);
                }
            } else {
                // Preview mode hands the launching intent straight back so the caller can read the
                // same paths.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    }

    /**
     * A null or empty errorMsg falls back to the default text. The only button restarts the ID
     * card demo and closes this screen.
     */
    private void distinguishFailDialog(String errorMsg) {
        new AlertDialogBuilder(OcrCapturePreviewActivity.this)
                .setMessage(TextUtils.isEmpty(errorMsg) ? "无法识别您的身份证，请重新拍摄" : errorMsg)
                .setNegativeButton("重新拍摄", dialog -> {
                    dialog.dismiss();
                    IdCardOcrDemoActivity.startActivity(this, IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                    finish();
                })
                .build()
                .show();
    }

    /**
     * The type parameter hides the field: 0 means an ID card upload and any other value the
     * hand-held photo. It chooses the default text and the screen that "取消" opens. "重试" reruns the
     * confirm loop based on the field.
     */
    private void uploadFailDialog(int type, String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            if (type == 0) {
                errorMsg = "由于网络原因，您的身份证上传失败，请重试";
            } else {
                errorMsg = "由于网络原因，您的照片上传失败，请重试";
            }
        }
        new AlertDialogBuilder(OcrCapturePreviewActivity.this)
                .setMessage(errorMsg)
                .setNegativeButton("取消", dialog -> {
                    dialog.dismiss();
                    if (type == 0) {
                        IdCardOcrDemoActivity.startActivity(this, IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                    } else {
                        PeopleOcrDemoActivity.startActivity(OcrCapturePreviewActivity.this);
                    }
                })
                .setPositiveButton("重试", dialog -> {
                    // this.type is the activity field, not the dialog's type argument.
                    if (this.type != PREVIEW_TYPE) {
                        for (int i = 0; i < paths.length; i++) {
                            String path = paths[i];
                            if (TextUtils.isEmpty(path)) {
                                continue;
                            }
                            if (!new File(path).exists()) {
                                hideProgress();
                                ToastUtils.showToast(this, "文件不存在，请重新拍摄");
                                finish();
                                return;
                            }
                            final int index = i;
                            compress(path, index);
                        }
                    }
                })
                .build()
                .show();
    }

    protected void goHandsHoldActivity() {
        PeopleOcrDemoActivity.startActivity(OcrCapturePreviewActivity.this);
    }

    /**
     * Both branches ask for confirmation. "确认" opens the ID card demo, or for HAND_CARD_TYPE the
     * hand-held demo, without calling finish here.
     */
    @Override
    public void onBackPressed() {
        if (type != HAND_CARD_TYPE) {
            new AlertDialogBuilder(OcrCapturePreviewActivity.this)
                    .setMessage("确认要离开吗？")
                    .setNegativeButton("取消", dialog -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton("确认", dialog -> {
                        AnalyseUtils.logEvent(getPageName(), "点击确认返回身份证示范", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                        dialog.dismiss();
                        IdCardOcrDemoActivity.startActivity(this, IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                    })
                    .build()
                    .show();
        } else {
            new AlertDialogBuilder(OcrCapturePreviewActivity.this)
                    .setMessage("确认要离开吗？")
                    .setNegativeButton("取消", dialog -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton("确认", dialog -> {
                        AnalyseUtils.logEvent(getPageName(), "点击确认返回手持示范", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                        dialog.dismiss();
                        goHandsHoldActivity();
                    })
                    .build()
                    .show();
        }
    }

    /**
     * A new dialog is built only while the activity is alive and no dialog is showing. A second
     * call during two parallel uploads therefore keeps the first dialog rather than stacking
     * another.
     */
    public void showMTProgress(boolean cancelAble, int resId, String msg) {
        if (!isFinishing() && !isDestroyed &&
                (mtProgressDialog == null || !mtProgressDialog.isShowing())) {
            if (TextUtils.isEmpty(msg)) {
                msg = getString(com.meituan.android.paybase.R.string.paybase__progress_dialog_text_1);
            }
            mtProgressDialog = new MTProgressDialog(this, resId, msg);
            mtProgressDialog.setCanceledOnTouchOutside(false);
            mtProgressDialog.setCancelable(cancelAble);
            mtProgressDialog.show();
        }
    }

    /**
     * Compression runs through a callback. Success uploads the compressed file, and failure
     * uploads the original path, so an upload follows either way.
     */
    private void compress(final String path, final int index) {
        showMTProgress(true, R.drawable.paybase__orc_upload_loading, "照片上传中");
        ImageCompressor.getInstance().compress(path, new CompressCallback() {
            @Override
            public void onCompressStarted(String key) {
            }

            @Override
            public void onCompressed(String key, String file) {
                AnalyseUtils.logEvent(getPageName(), "图片压缩成功", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                upload(file, index);
            }

            @Override
            public void onCompressFailed(String key, Exception e) {
                AnalyseUtils.logEvent(getPageName(), "图片压缩失败", IdCardAnalyseParams.getBizId(), e.getMessage());
                upload(path, index);
            }

        });
    }

    /**
     * HAND_CARD_TYPE goes to uploadHandheldImg under REQ_HAND_PIC. Otherwise index 0 is sent as
     * REQ_FIRST_PIC and any other index as REQ_SECOND_PIC. If building the file part throws
     * IOException, the exception is only logged and the uploading flag set above is left as is.
     */
    private void upload(final String path, int index) {
        if (type == HAND_CARD_TYPE) {
            try {
                ServiceCreator.getInstance()
                        .create(IdCardOcrRequestService.class, this, REQ_HAND_PIC)
                        .uploadHandheldImg(UploadUtils.createFilePart(path), IdCardAnalyseParams.getBizId());
            } catch (IOException e1) {
                e1.printStackTrace();
                ErrorLogger.log(e1);
            }
        } else {
            if (index == 0) {
                isFirstPicUploading = true;
                try {
                    ServiceCreator.getInstance()
                            .create(IdCardOcrRequestService.class, this, REQ_FIRST_PIC)
                            .uploadIDImg(UploadUtils.createFilePart(path), IdCardAnalyseParams.getBizId());
                } catch (IOException e1) {
                    e1.printStackTrace();
                    ErrorLogger.log(e1);
                }
            } else {
                isSecondPicUploading = true;
                try {
                    ServiceCreator.getInstance()
                            .create(IdCardOcrRequestService.class, this, REQ_SECOND_PIC)
                            .uploadIDImg(UploadUtils.createFilePart(path), IdCardAnalyseParams.getBizId());
                } catch (IOException e1) {
                    e1.printStackTrace();
                    ErrorLogger.log(e1);
                }
            }
        }
    }

    /**
     * Sends the first two entries as the front and back URLs, so the array must hold at least two.
     */
    private void idcardOcrConfirm(String[] paths) {
        showMTProgress(true, R.drawable.paybase__ocr_authentication_loading, "身份证验证中");
        ServiceCreator.getInstance()
                .create(IdCardOcrRequestService.class, this, REQ_CONFIRM_OCR)
                .authenticate(paths[0], paths[1], IdCardAnalyseParams.getBizId());

    }

    @Override
    public void onRequestSucc(int requestCode, Object result) {

        if (requestCode == REQ_FIRST_PIC || requestCode == REQ_SECOND_PIC) {
            // A null reply returns without clearing the uploading flag or hiding the progress
            // dialog.
            if (result == null) {
                return;
            }
            UploadImgResult imgResult = (UploadImgResult) result;

            if (requestCode == REQ_FIRST_PIC) {
                AnalyseUtils.logEvent(getPageName(), "身份证正面上传成功", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                isFirstPicUploading = false;
                results[0] = imgResult.getUrl();
            } else {
                AnalyseUtils.logEvent(getPageName(), "身份证背面上传成功", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                isSecondPicUploading = false;
                results[1] = imgResult.getUrl();
            }
            // The code waits until neither face is outstanding. For example, if the front replies
            // first, isSecondPicUploading is still true and nothing happens. Only when the back
            // reply clears it are the slots checked.
            if (!isSecondPicUploading && !isFirstPicUploading) {
                // canUpload turns false on the first empty slot. In that case the progress is
                // hidden and no authentication is sent.
                boolean canUpload = true;
                for (String p : results) {
                    if (canUpload && TextUtils.isEmpty(p)) {
                        canUpload = false;
                        break;
                    }
                }
                // The upload dialog must be hidden first, because showMTProgress will not replace
                // a dialog that is still showing, and the "身份证验证中" dialog would not appear.
                hideProgress();
                if (canUpload) {
                    //上传成功
                    AnalyseUtils.logEvent(getPageName(), "身份认证开始", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                    idcardOcrConfirm(results);
                }
            }
        }

        // A non-empty URL counts as success. CLEAR_TOP with SINGLE_TOP brings back an existing
        // demo instance, if there is one in the task, and clears the activities above it. An empty
        // URL shows the photo upload failure dialog.
        if (requestCode == REQ_HAND_PIC) {
            UploadImgResult imgResult = (UploadImgResult) result;
            if (!TextUtils.isEmpty(imgResult.getUrl())) {
                AnalyseUtils.logEvent(getPageName(), "手持照片上传成功", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                Intent intent = new Intent(this, IdCardOcrDemoActivity.class);
                intent.putExtra("result", "success");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                hideProgress();
                uploadFailDialog(1, null);
            }
        }

        if (requestCode == REQ_CONFIRM_OCR) {
            hideProgress();
            AuthenticationResult authenticationResult = (AuthenticationResult) result;
            // An isAccessed of 1 means the card passed, and any other value shows the recognition
            // failure dialog.
            if (authenticationResult.getIsAccessed() == 1) {
                AnalyseUtils.logEvent(getPageName(), "身份认证成功", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());

                // A need-hand flag of "0" means no hand-held photo is required, so the flow ends
                // at the demo screen with "success". Any other value continues to the hand-held
                // photo flow.
                if ("0".equals(IdCardAnalyseParams.getNeedHandIdPhoto())) {
                    Intent intent = new Intent(this, IdCardOcrDemoActivity.class);
                    intent.putExtra("result", "success");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    ToastUtils.showToast(this, "身份证验证通过", ToastUtils.ToastType.TOAST_TYPE_SUCCESS);
                    return;
                }

                // 跳进手持身份证页面
                goHandsHoldActivity();
                ToastUtils.showToast(this, "身份证验证通过", ToastUtils.ToastType.TOAST_TYPE_SUCCESS);
            } else {
                AnalyseUtils.logEvent(getPageName(), "身份认证失败", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
                distinguishFailDialog(null);
            }
        }
    }

    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestFinal(int requestCode) {

    }

    @Override
    public void onRequestException(int requestCode, Exception exp) {
        if (requestCode == REQ_FIRST_PIC || requestCode == REQ_SECOND_PIC) {
            hideProgress();
            // The first failing face upload resets both flags after showing its dialog. If the
            // other face then also fails, both flags are already false, so it returns here and
            // only one dialog is shown per attempt.
            if (!isFirstPicUploading && !isSecondPicUploading) {
                return;
            }
            //上传失败
            AnalyseUtils.logEvent(getPageName(), "身份证上传失败", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
            String errorMsg = null;
            // Only a PayException message is shown to the user; any other exception uses the
            // default network text from uploadFailDialog.
            if (exp instanceof PayException) {
                errorMsg = exp.getMessage();
            }
            uploadFailDialog(0, errorMsg);
            isFirstPicUploading = false;
            isSecondPicUploading = false;
        }
        if (requestCode == REQ_HAND_PIC) {
            //上传失败
            AnalyseUtils.logEvent(getPageName(), "手持照片上传失败", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
            hideProgress();
            String errorMsg = null;
            if (exp instanceof PayException) {
                errorMsg = exp.getMessage();
            }
            uploadFailDialog(1, errorMsg);
        }

        // Unlike the upload branches, this passes any exception message; if it is empty,
        // distinguishFailDialog uses its default text.
        if (requestCode == REQ_CONFIRM_OCR) {
            AnalyseUtils.logEvent(getPageName(), "身份认证失败", IdCardAnalyseParams.getBizId(), IdCardAnalyseParams.getNeedHandIdPhoto());
            hideProgress();
            distinguishFailDialog(exp.getMessage());
        }
    }
}
