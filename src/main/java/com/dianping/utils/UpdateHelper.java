/*
 * Drives the in-app update flow from values in the ConfigService config JSON. These values are the
 * target, expired and note versions, the APK MD5, and download URLs keyed by Environment.source().
 * checkUpdate shows a dialog when the configured version is newer. The dialog has a single forced
 * button when the running version is expired. On confirm, an APK already in the cache directory
 * whose MD5 matches is installed at once. Otherwise DefaultDownloadService downloads into that
 * same directory, or the download page is opened. The flags forceUpdating, isUpdating and isCancle
 * carry state between dialog shows and clicks.
 */
package com.dianping.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.configservice.ConfigService;
import com.dianping.download.DefaultDownloadService;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Deprecated
public class UpdateHelper {
    private final String TAG = UpdateHelper.class.getName();
    /**
     * Created on first use. After that, the ConfigService passed to instance(...) is ignored.
     */
    private static UpdateHelper _instance = null;
    private ConfigService configService;
    private android.app.Dialog updateDialog;
    /**
     * Set true when a download starts. Nothing in this class sets it back to false.
     */
    private boolean isUpdating = false;
    /**
     * Recomputed on every showUpdateDialog from isVersionExpired. The confirm listener reads it.
     */
    private boolean forceUpdating = false;
    /**
     * Public and static, so other code can mark a download as cancelled. A new download resets it
     * to false.
     */
    public static boolean isCancle = false;
    /**
     * Passed to DefaultDownloadService as the notification icon when a download starts.
     */
    private int notificationLogo;

    static {
        b.a("3dfd5b22b469c3567b03c22ca6b6df23");
    }

    private UpdateHelper(ConfigService configService) {
        notificationLogo = b.a(R.drawable.merlogo);
        this.configService = configService;
    }

    /** The app's helper, made with the app's config service on first use. */
    public static UpdateHelper instance() {
        return instance(com.dianping.base.app.DPApplication.instance().configService());
    }

    /**
     * Only the first call's configSrv is used, because later calls return the existing instance.
     */
    public static UpdateHelper instance(ConfigService configSrv) {
        if (_instance == null) {
            _instance = new UpdateHelper(configSrv);
        }
        return _instance;
    }

    /**
     * Returns this so the call can be chained after instance().
     */
    public UpdateHelper setNotificationLogo(int logo) {
        notificationLogo = logo;
        return this;
    }

    public int getNotificationLogo() {
        return notificationLogo;
    }
    /**
     * 返回更新日志
     */
    public String versionNote() {
        return configService.getConfig().optString("versionNote", "");
    }

    public String downloadUrl() {
        // A URL under the current source key takes priority. The shared "downUrl" key is used only
        // when that one is empty.
        String downloadUrl = configService.getConfig().optString(Environment.source(), "");
        if (!TextUtils.isEmpty(downloadUrl)) {
            return downloadUrl;
        } else {
            return configService.getConfig().optString("downUrl", "");
        }
    }

    public String downloadPage() {
        // The source key is suffixed with "PageUrl", and "downPageUrl" is the fallback.
        String downPageUrl = configService.getConfig().optString(Environment.source() + "PageUrl", "");
        if (!TextUtils.isEmpty(downPageUrl)) {
            return downPageUrl;
        } else {
            return configService.getConfig().optString("downPageUrl", "");
        }
    }

    /**
     * 判断当前版本是否过期
     */
    public boolean isVersionExpired() {
        // True when AndroidUtils.compareVersion returns a positive value for the configured
        // expired version against the running one. A positive value forces the update.
        return AndroidUtils.compareVersion(this.expiredVersionName(), Environment.versionName()) > 0;
    }

    /**
     * 判断需要更新
     */
    public boolean isNeedUpdate() {
        // Uses the same comparison as isVersionExpired, but against the configured "versionName".
        return AndroidUtils.compareVersion(this.versionName(), Environment.versionName()) > 0;
    }

    public String versionName() {
        return configService.getConfig().optString("versionName", "");
    }

    public String expiredVersionName() {
        return configService.getConfig().optString("expiredVersionName", "");
    }

    /**
     * 新安装包的md5值
     */
    public String apkMd5() {
        return configService.getConfig().optString("apkMd5", "");
    }

    /**
     * 显示软件更新对话框
     */
    public void showUpdateDialog(final Context context) {
        // A dialog needs a live Activity, so a null, non-Activity or finishing context returns
        // without showing anything.
        if (context == null) return;
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        if (activity.isFinishing()) return;
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Setting the dialog's mShowing to true lets the button's automatic dismiss close
                // it.
                canCloseDialog(dialog, true);
            }
        };
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // When the update is forced, mShowing is set to false so the dialog stays on
                // screen after the tap and cannot be escaped.
                if (forceUpdating) {
                    canCloseDialog(dialog, false);
                }
                // 验证文件是否存在&md5，如果通过则直接安装
                if (checkMd5(context)) {
                    gotoInstall(context, apkFile(context));
                    return;
                }
                if (!TextUtils.isEmpty(downloadUrl())) {
                    // Both branches show the same toast. A new download is skipped only while a
                    // forced download is running and has not been cancelled.
                    if (isUpdating && forceUpdating && !isCancle) {
                        Toast.makeText(context, "点小评正帮您火速更新中，请耐心等待", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "点小评正帮您火速更新中，请耐心等待", Toast.LENGTH_SHORT).show();
                        // This downloads into the cache directory that apkFile searches, so a
                        // later confirm can find the file by the URL's last path segment.
                        DefaultDownloadService.serviceStart(context, downloadUrl(), AndroidUtils.getCacheDirectory(context), getNotificationLogo());
                        isUpdating = true;
                        isCancle = false;
                    }
                } else if (!TextUtils.isEmpty(downloadPage())) {
                    // Used only when no download URL is configured. It opens the page with
                    // ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPage()));
                    context.startActivity(intent);
                }
            }
        };

        try {
            // A dialog from an earlier call is dismissed only while its owner activity is still
            // alive. Any failure is printed and ignored.
            if (updateDialog != null && updateDialog.isShowing()
                    && updateDialog.getOwnerActivity() != null
                    && !updateDialog.getOwnerActivity().isFinishing()) {
                updateDialog.dismiss();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        // 版本过期
        if (isVersionExpired()) {
            forceUpdating = true;
            updateDialog = DialogUtils.showAlert(context, versionNote(), "版本更新", "确定", false, confirmListener);
            updateDialog.setOwnerActivity((Activity)context);
        } else {
            forceUpdating = false;
            updateDialog = DialogUtils.showAlert(context, versionNote(), "版本更新", "确定", "取消", false, confirmListener, cancelListener);
            updateDialog.setOwnerActivity((Activity)context);
        }
        // This stops the back key from closing the dialog, so only its buttons can close it.
        updateDialog.setCancelable(false);
        updateDialog.show();

    }

    /**
     * 检查更新
     */
    public void checkUpdate(final Context context) {
        // 判断是否需要更新
        if (isNeedUpdate()) {
            // The dialog appears only when the configured versionName is newer than the running
            // version.
            showUpdateDialog(context);
        }
    }

    private File apkFile(final Context context){
        String path = AndroidUtils.getCacheDirectory(context).getPath();
        // Takes the text after the last '/'. For example "x/y/app.apk" resolves to <cache
        // dir>/app.apk. The method returns null if that path is missing or is not a file.
        String fileName = downloadUrl().substring(downloadUrl().lastIndexOf("/") + 1);
        File apk = new File(path + "/" + fileName);
        if (apk.exists() && apk.isFile()) {
            return apk;
        } else {
            return null;
        }
    }

    /**
     * 从本地获取安装包，并且检查md5
     *
     * @param context
     */
    private boolean checkMd5(final Context context) {
        // Both a download URL and a configured MD5 must be present. If either is empty, the cached
        // file is never trusted.
        if (!TextUtils.isEmpty(downloadUrl()) && !TextUtils.isEmpty(apkMd5())) {
            String md5 = apkMd5();
            return checkMD5(md5, apkFile(context));
        } else {
            return false;
        }
    }

    private boolean checkMD5(String md5, File updateFile) {
        // An empty MD5 or a missing file counts as a mismatch.
        if (TextUtils.isEmpty(md5) || updateFile == null) {
            DSLog.e(UpdateHelper.class.getSimpleName(), "MD5 string empty or updateFile null");
            return false;
        }
        String calculatedDigest = getMD5OfFile(updateFile);
        if (TextUtils.isEmpty(calculatedDigest)) {
            return false;
        }
        // Case is ignored, so upper-case hex in the config still matches the lower-case digest.
        return calculatedDigest.equalsIgnoreCase(md5);
    }

    /**
     * 生成MD5
     *
     * @param file
     */
    private String getMD5OfFile(File file) {
        // Any failure returns "", which checkMD5 treats as a mismatch.
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            DSLog.e("", "Exception while getting digest", e);
            return "";
        }

        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (IOException e) {
            DSLog.e(e.getLocalizedMessage());
            return "";
        }

        byte[] buffer = new byte[8192];
        int read;

        try {
            // Reads in 8192-byte chunks until read returns 0 or less.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 keeps the value positive. toString(16) drops leading zero digits, so "%32s"
            // pads to 32 characters and the spaces become '0'. For example, a digest starting 0x0a
            // yields "0a…".
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            DSLog.e(e.getLocalizedMessage());
            return "";
        } finally {
            // Runs on both the success and the IOException path.
            close(is);
        }

    }

    /**
     * A null closeable is skipped, and close errors are only logged.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    private void gotoInstall(final Context context, File file) {
        if (file == null) {
            return;
        }
        // Mode 644 makes the cached file readable by other users as well as the owner.
        checkmod("644", file.getAbsolutePath());
        Intent intent = new Intent();
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, DPApplication.instance().getPackageName() +  ".fileprovider", file);//在AndroidManifest中的android:authorities值
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        DPApplication.instance().startActivity(intent);
    }

    /**
     * 权限设置
     */
    private void checkmod(final String permission, final String path) {

        try {
            // Runs chmod as a separate process. Only an IOException from starting it is caught and
            // logged.
            String cmd = "chmod " + permission + " " + path;
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            DSLog.e(TAG, e.getMessage());
        }
    }

    private void canCloseDialog(DialogInterface dialog, boolean isCancel) {
        try {
            // Reads mShowing from the dialog class's direct superclass. If the lookup fails, the
            // error is printed and the dialog keeps its normal closing behaviour.
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 通过mShowing控制点击按钮后对话框是否关闭
            field.set(dialog, isCancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
