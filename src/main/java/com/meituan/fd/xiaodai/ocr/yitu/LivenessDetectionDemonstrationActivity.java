/*
 * Shows a liveness-capture demonstration screen and prepares the native library and face model
 * that the capture screen needs. On creation it either downloads a zip into a private app
 * directory or, if the zip is already there, verifies it. The zip's MD5 is checked against a
 * string resource, the library and model are unzipped only when either is absent, and both
 * extracted files are then MD5-checked as well. Only when every check passes is the shared
 * yituReady flag set. The start button opens LivenessDetectionMainActivity only once camera and
 * storage permissions are granted and that flag is true. Every failed check deletes the zip, so
 * the next creation downloads it again.
 */
package com.meituan.fd.xiaodai.ocr.yitu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.Paladin;
import com.meituan.fd.xiaodai.base.ApiCallback;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.model.NetResponse;
import com.meituan.fd.xiaodai.base.ui.BaseActivity;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.base.utils.ToastUtils;
import com.meituan.fd.xiaodai.base.utils.ZipUtils;
import com.meituan.fd.xiaodai.ocr.ui.ConfirmationDialog;
import com.meituan.fd.xiaodai.ocr.utils.Md5Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessDetectionDemonstrationActivity extends BaseActivity {

    /**
     * Appended directly to a directory's path string, so the leading slash supplies the separator.
     */
    public static final String YITU_SO = "/libfacial_action.so";
    public static final String YITU_MDOE_ZIP = "/oliveapp_face_model.zip";
    private TextView demo_title;
    private TextView demo_desc;
    private TextView start_capture;
    private ImageView img_one;
    private List<String> permissionList = new ArrayList<>();
    /**
     * Both permissions must be granted before capture can start; request() checks each one.
     */
    private String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSION_REQ = 103;
    /**
     * Set only after the zip and both extracted files pass their MD5 checks; livenessDetection
     * refuses to continue while it is false.
     */
    private AtomicBoolean yituReady = new AtomicBoolean(false);

    static {
        Paladin.register("be63e1201b9a40425e4ffabd34814c79");
    }

    /**
     * goH5 is read back in onNewIntent, and resultData travels inside the intent that is forwarded
     * as the result. CLEAR_TOP with SINGLE_TOP brings an existing instance forward and delivers
     * the intent through onNewIntent instead of creating a new instance.
     */
    public static void startActivity(Activity act, String resultData, boolean goH5) {
        Intent intent = new Intent(act, LivenessDetectionDemonstrationActivity.class);
        intent.putExtra("resultData", resultData);
        intent.putExtra("goH5", goH5);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        demo_title = findViewById(R.id.demo_title);
        demo_desc = findViewById(R.id.demo_desc);

        start_capture = findViewById(R.id.start_capture);
        img_one = findViewById(R.id.img_one);

        demo_title.setText("拍摄示范");
        demo_desc.setText("请在光线充足环境下,做出对应动作");

        start_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventStatByKey("evt_start_id");
                // When a permission is missing, request() starts the system prompt, and the flow
                // resumes in onRequestPermissionsResult.
                if (!request()) return;
                livenessDetection();
            }
        });

        // The zip, the model and the library all live in this private directory.
        File yituDir = getDir("yitu_path", MODE_PRIVATE);
        String zipPath = yituDir + "/yitu.zip";
        File zipFile = new File(zipPath);
        // A missing zip is downloaded, and its success callback runs decompression. An existing
        // zip is re-verified on every creation.
        if (!zipFile.exists()) {
            download(zipFile);
        } else {
            decompression(zipFile, yituDir);
        }
    }

    /**
     * Returns true when the model zip or the library is missing, first deleting whichever of the
     * two is present so that unzip writes both anew.
     */
    private boolean isNeedExtract(File parent) {
        File modelZip = new File(parent + YITU_MDOE_ZIP);
        File so = new File(parent + YITU_SO);
        if (!modelZip.exists() || !so.exists()) {
            modelZip.delete();
            so.delete();
            return true;
        }
        return false;
    }

    private void decompression(File zipFile, File parent) {
        if (zipFile.exists()) {
            //校验zip包md5
            String zipMd5 = Md5Utils.getFileMd5(zipFile.getPath());
            // An empty MD5 counts as a failure. The comparison ignores case, so upper- and
            // lower-case hex in the resource both match.
            if (TextUtils.isEmpty(zipMd5) || !getString(R.string.xiaodai_ocr_yitu_download_md5).equalsIgnoreCase(zipMd5)) {
                ToastUtils.getInstance().show("活体识别资源文件校验失败,请退出重试");
                zipFile.delete();
                ErrorLogger.log(getClass(), "活体识别文件md5:" + zipMd5);
                return;
            }
            // Extracts only when a file is missing; files already present are reused but are still
            // MD5-checked below.
            if (isNeedExtract(parent)) {
                ZipUtils.unzip(zipFile.getAbsolutePath(), parent.getAbsolutePath() + "/");
                //验证
                if (isNeedExtract(parent)) {
                    zipFile.delete();
                    return;
                }
                //校验文件md5
                if (checkCompleteness(parent)) {
                    yituReady.set(true);
                } else {
                    zipFile.delete();
                }
            } else {
                //校验文件md5
                if (checkCompleteness(parent)) {
                    yituReady.set(true);
                } else {
                    zipFile.delete();
                }
            }
        }
    }

    /**
     * Both files must exist and match their resource MD5s. On any absence or mismatch, both are
     * deleted and false is returned, and the caller then deletes the zip as well.
     */
    private boolean checkCompleteness(File parent) {
        File model = new File(parent + YITU_MDOE_ZIP);
        File so = new File(parent + YITU_SO);
        if (model.exists() && so.exists()) {
            String modelMd5 = Md5Utils.getFileMd5(model.getPath());
            String soMd5 = Md5Utils.getFileMd5(so.getPath());
            if (TextUtils.isEmpty(modelMd5) || TextUtils.isEmpty(soMd5)
                    || !getString(R.string.xiaodai_ocr_yitu_model_md5).equalsIgnoreCase(modelMd5)
                    || !getString(R.string.xiaodai_ocr_yitu_so_md5).equalsIgnoreCase(soMd5)) {
                ToastUtils.getInstance().show("活体识别资源文件校验失败,请退出重试");
                ErrorLogger.log(getClass(), "so文件md5:" + soMd5);
                ErrorLogger.log(getClass(), "model文件md5:" + modelMd5);
                model.delete();
                so.delete();
                return false;
            }
            return true;
        } else {
            model.delete();
            so.delete();
            return false;
        }
    }

    private void download(final File zipFile) {
        // The dialog is not cancelable and is hidden in both the success and the error callback.
        showProgressDialog("初始化活体识别资源...", false);
        ApiClient.getInstance().request((FragmentActivity) this, (Class) null, getString(R.string.xiaodai_ocr_yitu_download_url), (Map) null, new ApiCallback<InputStream>(this) {
            @Override
            public void getSuccessData(InputStream inputStream) {
                super.getSuccessData(inputStream);
                if (inputStream != null) {
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;
                    try {
                        fos = new FileOutputStream(zipFile);
                        bis = new BufferedInputStream(inputStream);
                        byte[] buffer = new byte[1024 * 4];
                        int n;
                        // Copies up to 4 KB per read until read returns -1 at the end of the
                        // stream.
                        while ((n = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, n);
                            fos.flush();
                        }
                        // Verification runs only after the whole stream is written. An exception
                        // during the copy skips it and leaves yituReady false.
                        LivenessDetectionDemonstrationActivity.this.decompression(zipFile, zipFile.getParentFile());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (bis != null)
                                bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs whether the stream was null, the copy failed or verification finished.
                LivenessDetectionDemonstrationActivity.this.hideProgressDialog();
            }

            @Override
            public void getErrorData(NetResponse.ErrorBean errorBean) {
                super.getErrorData(errorBean);
                LivenessDetectionDemonstrationActivity.this.hideProgressDialog();
            }

        });
    }

    /**
     * Collects each permission that is not granted. If any were found, it asks for them and
     * returns false; true means both are already granted.
     */
    private boolean request() {
        for (String permission : permission) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(LivenessDetectionDemonstrationActivity.this,
                    permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQ);
            return false;
        }
        return true;
    }

    private void livenessDetection() {
        // Covers both a download still in progress and a failed check, because the flag is set
        // only after verification.
        if (!yituReady.get()) {
            ToastUtils.getInstance().show("活体识别资源初始化失败，请退出重试");
            return;
        }
        Intent intent = new Intent(LivenessDetectionDemonstrationActivity.this, LivenessDetectionMainActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return Paladin.trackLayout(R.layout.xiaodai_ocr_activity_liveness_detection_demonstration);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with goH5 true finishes this screen, forwarding that intent and its
        // resultData as RESULT_OK. Re-deliveries with goH5 false, such as from the result screen,
        // leave it open.
        if (intent.getBooleanExtra("goH5", false)) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBackStat();
        // Back always reports a JSON object whose result is false, under resultData, with
        // RESULT_CANCELED.
        JSONObject result = new JSONObject();
        try {
            result.put("result", false);
        } catch (JSONException e) {
            ErrorLogger.log(this.getClass(), e);
        }
        Intent intent = new Intent();
        intent.putExtra("resultData", result.toString());
        setResult(RESULT_CANCELED, intent);
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ) {
            boolean isDenied = false;
            // Stops at the first entry that was not granted; the rationale flag is only logged.
            for (int i = 0; i < permissions.length; i++) {
                boolean rationale = ActivityCompat
                        .shouldShowRequestPermissionRationale(this, permissions[i]);
                Log.d(TAG, permissions[i] + "," + grantResults[i] + rationale);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isDenied = true;
                    break;
                }
            }
            // Any denial shows a dialog pointing the user to system settings. Otherwise capture
            // proceeds, still subject to the yituReady check.
            if (isDenied) {
                ConfirmationDialog.newInstance("相机权限，存储权限为必选项，完成授权才可正常使用该功能，请到设置中开启\n" +
                        "\n" +
                        "设置路径：系统设置->应用->权限")
                        .showDialog(getSupportFragmentManager(), "dialog");
            } else {
                livenessDetection();
            }
        }
    }
}
