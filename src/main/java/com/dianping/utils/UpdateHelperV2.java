/*
 * Runs app updates through UpdateManager, using a VersionInfo that is cached as JSON and refreshed
 * from the server. init must run first. It stores the application context, creates the manager,
 * restores the last cached VersionInfo and starts a fetch. Other methods dereference updateManager
 * and applicationContext. fetchVersionInfo sends account and location data to checkVersion, then
 * caches and stores the reply and notifies a weakly held listener. checkUpdate starts the update
 * only when the server version is newer and flagged as updated. The callback in doUpdate turns
 * manager states into confirm dialogs, downloads, installs, toasts or cleanup.
 */
package com.dianping.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.google.gson.Gson;
import com.meituan.android.cipstorage.k;
import com.meituan.android.paladin.b;
import com.meituan.android.uptodate.UpdateManager;
import com.meituan.android.uptodate.interfac.UpdateInfoListener;
import com.meituan.android.uptodate.interfac.UpdateViewCallback;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.util.ApkPathUtils;
import com.meituan.android.uptodate.util.DownloadedApkChecker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 升级辅助类
 */
public class UpdateHelperV2 {

    /**
     * Assigned in the static block below.
     */
    private static final String TAG;

    /**
     *  eva应用名称
     */
    private static final String EVA_APP_NAME = "dpmerchant_android";

    /**
     * Passed to startUpdate together with the VersionInfo.
     */
    private final static String APP_MD5 = "1732af4c6ff9732f3b5e09ff13075eec";

    /**
     * Channel name getCip uses for both the cache write and the cache read.
     */
    private final static String KEY_CIP_CHANNEL= "UPDATE_CHANNEL__nXWRcJ";

    /**
     * Key under which the last VersionInfo is stored as Gson JSON.
     */
    private static final String KEY_CIP_VERSION_INFO = "EVA_VERSION_INFO__veF2w";

    static {
        b.a("dca9d9dcc379475f9f9842048a440de7");
        TAG = UpdateHelperV2.class.getName();
    }

    private static UpdateHelperV2 instance;
    private AlertDialog updateDialog;
    private Context applicationContext;
    /**
     * Loaded from the cache during init and replaced on each fetch reply. It stays null until one
     * of those succeeds.
     */
    private VersionInfo mVersionInfo;
    private UpdateManager updateManager;
    /**
     * A weak reference lets a pending check avoid keeping the listener, for example an Activity,
     * alive. If the listener has been collected, the notification is skipped.
     */
    private WeakReference<FetchVersionInfoListener> mFetchVersionInfoListenerWeakReference;

    public interface FetchVersionInfoListener {
        void onFetchVersionInfoCompleted();
    }

    private UpdateHelperV2() {

    }

    /**
     * Double-checked creation, with the class object as the lock.
     */
    public static UpdateHelperV2 getInstance() {
        if (instance == null) {
            synchronized (UpdateHelperV2.class) {
                if (instance == null) {
                    instance = new UpdateHelperV2();
                }
            }
        }
        return instance;
    }

    /**
     * A null context is ignored and leaves the helper uninitialised.
     */
    public void init(Context applicationContext) {

        if (applicationContext == null) {
            return;
        }

        // The application context is kept so the singleton never holds an Activity.
        this.applicationContext = applicationContext.getApplicationContext();
        // The manager must exist before loadVersionInfoFromCache, which calls setLocalVersion on
        // it.
        updateManager = UpdateManager.getInstance(this.applicationContext);
        loadVersionInfoFromCache();
        fetchVersionInfo(null);
    }

    /**
     * @param listener 建议传入
     */
    public void fetchVersionInfo(@Nullable FetchVersionInfoListener listener) {
        // Each call replaces the earlier reference, so only the most recent listener is notified.
        // A null listener means no callback.
        mFetchVersionInfoListenerWeakReference = new WeakReference<FetchVersionInfoListener>(listener);

        final String sourceID = Environment.source();
        final String appName = EVA_APP_NAME;
        // Shop and city stay -1 and the extra map stays empty unless the context is a
        // DPApplication.
        long currentShopId = -1;
        long currentCityId = -1;
        HashMap<String, String> additionalMap = new HashMap<String, String>();

        if (this.applicationContext instanceof DPApplication) {
            DPApplication app = (DPApplication) this.applicationContext;
            currentShopId = app.accountService().shopAccountId();
            currentCityId = app.cityId();

            // locationCityId is sent only when a location city is known.
            if (app.locationService() != null && app.locationService().city() != null) {
                additionalMap.put("locationCityId", String.valueOf(app.locationService().city().getInt("ID")));

            }

            additionalMap.put("shopId", String.valueOf(app.accountService().shopId()));
            additionalMap.put("customerId", String.valueOf(app.accountService().customerId()));
            additionalMap.put("phoneNum", app.accountService().phoneNo());
        }

        updateManager.checkVersion(Environment.versionCode(), sourceID, appName, currentShopId, currentCityId, false, additionalMap, new UpdateInfoListener() {
            @Override
            public void onUpdateInfoBack(VersionInfo versionInfo) {
                // The reply is written under KEY_CIP_VERSION_INFO before mVersionInfo is replaced.
                // The next init can then restore it with loadVersionInfoFromCache.
                String json = new Gson().toJson(versionInfo);
                getCip().a(KEY_CIP_VERSION_INFO, json);
                mVersionInfo = versionInfo;

                if (mFetchVersionInfoListenerWeakReference != null && mFetchVersionInfoListenerWeakReference.get() != null) {
                    mFetchVersionInfoListenerWeakReference.get().onFetchVersionInfoCompleted();
                }
            }
        });

    }

    public void checkUpdate(final Context context){
        // Non-silent, so dialogs and toasts are shown.
        checkUpdate(context, false);
    }

    /**
     * 检测是否需要升级
     *
     * @param context
     */
    public void checkUpdate(final Context context, boolean silent) {
        if (!needUpdate()) {
            return;
        }
        // Records whether an APK for the server's currentVersion was already downloaded before
        // this update starts. The download-finished state uses this value.
        boolean detectValidApkBeforeUpdate = DownloadedApkChecker.isDownloaded(this.applicationContext, getVersionInfo().currentVersion);
        doUpdate(context, silent, detectValidApkBeforeUpdate);
    }

    private void doUpdate(final Context context, final boolean silent, final boolean detectValidApkBeforeUpdate) {
        final UpdateViewCallback callBack = new UpdateViewCallback() {
            /**
             * 页面状态改变
             */
            @Override
            public void onViewStateChange(int state, VersionInfo versionInfo, Exception e) {
                switch (state) {
                    case 2:// 下载完成
                        // An APK that was already present is not installed on its own. The user
                        // confirms first, and the confirm installs it.
                        if (detectValidApkBeforeUpdate) {
                            showConfirmUpdateDialog(context, forceUpdate(), true);
                        } else {
                            tryInstall();
                        }
                        break;
                    case 3:// 需要用户确认更新
                        // In silent mode or without an Activity, the download starts without
                        // asking.
                        if (!silent && context instanceof Activity) {
                            showConfirmUpdateDialog(context, forceUpdate(), false);
                        } else {
                            doDownload();
                        }
                        break;
                    case 4:// 正在更新
                        if (!silent){
                            Toast.makeText(applicationContext, "点小评正帮您火速更新中，请耐心等待", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 8:
                    case 9:// 下载失败
                        if (!silent){
                            Toast.makeText(applicationContext, "下载安装包失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:// 安装失败
                        // After an install failure the manager is reset and the stored APK is
                        // deleted, so the next attempt downloads again.
                        updateManager.reset();
                        tryRemoveInstallFailApk();
                        break;
                    default:
                        break;
                }
            }

            /**
             * 进度更新
             * @param downloadedSize
             * @param totalSize
             */
            @Override
            public void onProgressUpdate(long downloadedSize, long totalSize) {

            }

            /**
             * 是否校验签名信息
             */
            @Override
            public boolean checkSign() {
                return true;
            }
        };

        // Clears any earlier download and manager state before the new callback and VersionInfo
        // are attached.
        updateManager.cancelDownload();
        updateManager.reset();

        updateManager
                .setChannel("android-jla-ddpos_update__Ke5cbUBtGV7vYtQQ")
                .setMode(1)
                .setCallback(callBack)
                .startUpdate(getVersionInfo(), APP_MD5);
    }

    /**
     * 判断需要更新
     */
    public boolean needUpdate() {
        if (getVersionInfo() == null) {
            return false;
        }
        // For example, server currentVersion 120 against running versionCode 110 gives true only
        // if isUpdated is also true. Equal codes give false.
        return getVersionInfo().currentVersion > Environment.versionCode() &&  getVersionInfo().isUpdated;
    }

    public VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    private void doDownload() {
        boolean iswifiUpgrade = false;
        boolean checkSign = true;
        // Downloads on any network, identified by Environment.uuid(), with signature checking on.
        updateManager.startDownload(iswifiUpgrade, Environment.uuid(), checkSign);
    }

    private void tryInstall() {
        try {
            // If the install throws, the stored APK is deleted so a bad file isn't retried.
            updateManager.install(applicationContext);
        } catch (Exception e) {
            // 有可能之前的安装包也不是本APP的，先删除
            tryRemoveInstallFailApk();
        }
    }

    /**
     * 显示软件更新对话框
     */
    private void showConfirmUpdateDialog(Context context, boolean force, final boolean detectValidApkBeforeDoUpdate) {
        // Any earlier dialog is dismissed before the Activity checks, so it closes even when this
        // call shows nothing new.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity)context;
        if (activity.isFinishing()) {
            return;
        }
        // A forced update gets only "确定", so the user cannot decline.
        if (force) {
            updateDialog = (AlertDialog) DialogUtils.showAlert(context, getChangeLog(), "版本更新", "确定", false, null);
        } else {
            updateDialog = (AlertDialog) DialogUtils.showAlert(context, getChangeLog(), "版本更新", "确定", "取消", false, null, null);
        }

        if (updateDialog != null && !activity.isFinishing()) {
            // Replaces the positive button that showAlert created with null, so confirm installs
            // the existing APK or starts the download. This happens before show().
            updateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (detectValidApkBeforeDoUpdate) {
                        tryInstall();
                    } else {
                        doDownload();
                    }
                }
            });
            updateDialog.setOwnerActivity(activity);
            updateDialog.setCancelable(false);
            updateDialog.show();
        }

    }

    private String getChangeLog() {
        if (mVersionInfo == null) {
            return "";
        } else {
            return mVersionInfo.changeLog;
        }
    }

    private boolean forceUpdate() {
        if (mVersionInfo == null) {
            return false;
        } else {
            // Only the value 1 makes an update forced.
            return mVersionInfo.forceupdate == 1;
        }
    }

    /**
     * 读取上次存储的versionInfo，用于初始判断界面
     */
    private void loadVersionInfoFromCache() {
        try {
            // With no cached entry the string is "". Gson returns null for that, so mVersionInfo
            // stays null and setLocalVersion is skipped.
            String jsonString = getCip().b(KEY_CIP_VERSION_INFO, "");
            Gson gson = new Gson();
            mVersionInfo = gson.fromJson(jsonString, VersionInfo.class);

            if (mVersionInfo != null) {
                updateManager.setLocalVersion(mVersionInfo.currentVersion);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Both the write in fetchVersionInfo and the read in loadVersionInfoFromCache go through here,
     * so they share KEY_CIP_CHANNEL.
     */
    private k getCip() {
        return k.a(applicationContext, KEY_CIP_CHANNEL, 1);
    }

    private void tryRemoveInstallFailApk() {
        // The file comes from ApkPathUtils. Both the delete result and any exception are ignored.
        try {
            String apkPath = ApkPathUtils.getApkPath(applicationContext);
            File apk = new File(apkPath);
            apk.delete();
        } catch (Exception e) {

        }
    }

}
