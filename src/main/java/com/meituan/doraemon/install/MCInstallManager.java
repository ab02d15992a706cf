/*
 * Installs mini-app packages in two ways. The first has the MRN updater download and unzip a
 * bundle, then reads the bundle meta's "MCMiniAppConfig" object. The second is a local two-stage
 * pipeline. An outer "<appKey>.zip" is downloaded, taken from app storage, or taken from assets,
 * then unzipped into the code package folder. The first inner .zip found in the app's code folder
 * is then unzipped into the MRN bundle directory. Both installAPP overloads do this work on
 * MCThreadUtil and report through IInstallCallback. installProcess shares the unZipCodeFolderName
 * field with unzipCodePackage, which is why it is synchronized.
 */
package com.meituan.doraemon.install;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.mrn.update.MRNDownloadListener;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.update.MRNUrlModel;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.install.bean.InstallInfo;
import com.meituan.doraemon.install.exception.InstallErrorCode;
import com.meituan.doraemon.install.exception.InstallException;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.net.DoraemonRestAdapter;
import com.meituan.doraemon.thread.MCThreadUtil;
import com.meituan.doraemon.utils.CommonUtils;
import com.meituan.doraemon.utils.DigestUtils;
import com.meituan.doraemon.utils.FileUtils;
import com.meituan.doraemon.utils.ZipUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MCInstallManager {

    /**
     * Application context set once by getInstance; it resolves every folder path, the asset
     * listing and the download adapter.
     */
    private Context mContext;
    /**
     * String returned by the most recent ZipUtils.unzip of a code zip. unzipCodePackage writes it
     * and installProcess reads it right afterwards, so both must run under the same instance lock.
     */
    private String unZipCodeFolderName;

    /**
     * Volatile so the double-checked read in getInstance never sees a partly constructed instance.
     */
    private static volatile MCInstallManager instance = null;

    static {
        b.a("17c071d8818aa7252c6955c106bf0682");
    }

    private MCInstallManager(Context context) {
        mContext = context;
    }

    /**
     * Creates the single instance lazily with double-checked locking, so the context passed on
     * later calls is ignored. The application context is stored rather than the caller's so the
     * singleton does not keep a short-lived context alive.
     */
    public static MCInstallManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MCInstallManager.class) {
                if (instance == null) {
                    instance = new MCInstallManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Reports synchronously what MRN already holds for the app. The callback receives an
     * InstallInfo with the key, the config's "version" string and the whole config object. It
     * receives null when there is no meta or when either JSON key is absent, because getJSONObject
     * and getString throw JSONException, which is caught below.
     */
    public void checkMiniAppInstallInfo(final String miniAppKey, final ICheckMRNCallback callback) {
        // MRN stores bundles by bundle name, so the mini-app key is converted before looking up
        // the meta.
        String bundleName = CommonUtils.convertToBundleName(miniAppKey);
        JSONObject metaObject = MRNManager.getMetaByBundleName(bundleName);
        if (metaObject != null) {
            try {
                JSONObject bundleConfig = metaObject.getJSONObject("MCMiniAppConfig");
                InstallInfo installInfo = new InstallInfo();
                installInfo.appKey = miniAppKey;
                if (bundleConfig == null) {
                    callback.callback(null);
                    return;
                }
                installInfo.version = bundleConfig.getString("version");
                installInfo.bundleConfig = bundleConfig;
                callback.callback(installInfo);
            } catch (JSONException e) {
                callback.callback(null);
            }
        } else {
            callback.callback(null);
        }
    }

    /**
     * Result of installMiniApp. On success the error code is null and the info is set. On failure
     * the code is set and the info is null. Both are null when the config object itself comes back
     * null.
     */
    public interface IInstallMRNCallback {
        void callback(InstallErrorCode errorCode, InstallInfo installInfo);
    }

    /**
     * Receives the installed InstallInfo, or null when nothing usable is installed.
     */
    public interface ICheckMRNCallback {
        void callback(InstallInfo installInfo);
    }


    /**
     * Asks the shared MRNUpdater to update one bundle and translates its listener events into
     * callback calls. Download and unzip failures report the matching error code, send a metric of
     * 0 with that code as "reason", and log the description. A successful download only sends a
     * metric of 1. The callback fires only after unZipSuccess reads the installed meta.
     */
    public void installMiniApp(final String miniAppKey, final IInstallMRNCallback callback) {
        final String bundleName = CommonUtils.convertToBundleName(miniAppKey);
        MRNUpdater.getShareInstance().updateSingleBundle(bundleName, true,
                new MRNDownloadListener() {
                    @Override
                    public void onStartDownload(final String bundleName, final String currentVersion, final String version) {
                    }

                    @Override
                    public void onDownloadFail(final String desc, final String bundleName, final String version, final MRNUrlModel urlModel) {
                        // The callback runs before the metric and the log, so a throwing callback
                        // would skip both.
                        callback.callback(InstallErrorCode.DOWNLOAD_FAILED_ERROR, null);
                        MCMetricsData.obtain().addValue("MCMiniAppDownload", 0)
                                .addValue("reason", InstallErrorCode.DOWNLOAD_FAILED_ERROR.getCode())
                                .setMiniAppKey(miniAppKey)
                                .send();
                        MCLog.codeLog("onDownloadFail", new Throwable(desc));
                    }

                    @Override
                    public void onDownloadSuccess(String finalBundleName, String finalVersion, File file, String bundleName, MRNUrlModel urlModel) {
                        // A finished download does not complete the install; the callback waits
                        // for the unzip events.
                        MCMetricsData.obtain().addValue("MCMiniAppDownload", 1)
                                .setMiniAppKey(miniAppKey)
                                .setMiniAppVersion(finalVersion)
                                .send();
                    }

                    @Override
                    public void unZipSuccess(String unZipBundleName, String finalVersion, File file) {
                        // Looks up the meta of the requested bundle, not of the reported one
                        JSONObject metaObject = MRNManager.getMetaByBundleName(bundleName);
                        if (metaObject != null) {
                            try {
                                JSONObject bundleConfig = metaObject.getJSONObject("MCMiniAppConfig");
                                InstallInfo installInfo = new InstallInfo();
                                installInfo.appKey = miniAppKey;
                                if (bundleConfig == null) {
                                    callback.callback(null, null);
                                    return;
                                }
                                installInfo.version = bundleConfig.getString("version");
                                installInfo.bundleConfig = bundleConfig;
                                callback.callback(null, installInfo);
                            } catch (JSONException e) {
                                // After a successful unzip, a missing config key counts as
                                // PACKAGE_NOT_FOUND_ERROR. checkMiniAppInstallInfo instead just
                                // reports null in that case.
                                callback.callback(InstallErrorCode.PACKAGE_NOT_FOUND_ERROR, null);
                            }
                        } else {
                            callback.callback(InstallErrorCode.PACKAGE_NOT_FOUND_ERROR, null);
                        }
                    }

                    @Override
                    public void unZipFail(String bundleName, String desc, String filePath) {
                        callback.callback(InstallErrorCode.INSTALL_PACKAGE_UNZIP_ERROR, null);
                        MCMetricsData.obtain().addValue("MCMiniAppDownload", 0)
                                .addValue("reason", InstallErrorCode.INSTALL_PACKAGE_UNZIP_ERROR.getCode())
                                .setMiniAppKey(miniAppKey)
                                .send();
                        MCLog.codeLog("unZipFail", new Throwable(desc));
                    }
                });
    }

    /**
     * Picks a source on a worker thread. A stored zip is used if it exists and either md5 is null
     * or empty or the zip's hash equals md5. Otherwise the zip is downloaded from the given URL.
     * With a usable stored zip, an existing code folder skips the outer unzip. Otherwise an asset
     * copy of the zip is preferred over the stored one.
     */
    public void installAPP(final String appKey, final String version, final String download, final String md5, final IInstallCallback callback) {
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The stored zip is hashed here only when md5 is non-empty, because isEmpty
                // short-circuits the check.
                if (hasInstallPackage(appKey) && (TextUtils.isEmpty(md5)
                        || validateInstallPackage(appKey, version, getInstallPackageFilePath(appKey), md5))) {
                    final String packagePath = getInstallPackageFilePath(appKey);
                    if (!hasInstallPackageUnzip(appKey)) {
                        String assetsPath = getInstallPackageAssetsPath(appKey);
                        if (!TextUtils.isEmpty(assetsPath)) {
                            // The asset zip is unzipped without any MD5 comparison, because
                            // validate is false.
                            installProcess(appKey, version, assetsPath, md5, false, true, callback);
                        } else {
                            // validate is true, so installProcess hashes the stored zip against
                            // md5 again before unzipping it.
                            installProcess(appKey, version, packagePath, md5, true, true, callback);
                        }
                    } else {
                        // The code folder already exists, so validation and the outer unzip are
                        // skipped and only the inner code zip is unzipped.
                        installProcess(appKey, version, packagePath, md5, false, false, callback);
                    }
                } else {
                    // The new zip is saved as "<appKey>.zip" in the install package folder, then
                    // always validated and fully unzipped.
                    downloadPackage(appKey, version, download, new IDownloadCallback() {
                        @Override
                        public void onDownloadSuccess(String path) {
                            installProcess(appKey, version, path, md5, true, true, callback);
                        }

                        @Override
                        public void onDownloadFail(int code, String message) {
                            // Download errors reach the install callback with their code and
                            // message unchanged.
                            callback.onInstallFail(code, message);
                        }
                    });
                }
            }
        });

    }

    /**
     * Runs the steps in a fixed order, with the first two controlled by flags. First comes an MD5
     * check of packagePath, then the outer unzip into the code package folder, then the unzip of
     * the app's inner code zip into the MRN bundle directory. A failing step throws
     * InstallException, which becomes onInstallFail with that step's code. Only InstallException
     * is caught here.
     */
    private synchronized void installProcess(String appKey, String version, String packagePath, String md5, boolean validate, boolean unZip, IInstallCallback callback) {
        try {
            if (validate) {
                boolean validate_result = validateInstallPackage(appKey, version, packagePath, md5);
                if (!validate_result) {
                    throw new InstallException(InstallErrorCode.INSTALL_PACKAGE_VALID_ERROR);
                }
            }
            if (unZip) {
                String installUnZipPath = unzipInstallPackage(appKey, version, packagePath);
                if (TextUtils.isEmpty(installUnZipPath)) {
                    throw new InstallException(InstallErrorCode.INSTALL_PACKAGE_UNZIP_ERROR);
                }
            }
            // For appKey "demo" this is "<code package folder>/demo", so the outer zip must unpack
            // a folder named after the app key for an inner zip to be found.
            String codePackagePath = getCodePackageFilePath(appKey);
            String codePackageZipName = getCodePackageZipName(codePackagePath);
            String codePackageZip = codePackagePath + File.separator + codePackageZipName;
            // getCodePackageZipName returns null when there is no such folder or no .zip in it,
            // and then the joined path ends in the text "null".
            String codePath = unzipCodePackage(appKey, version, codePackageZip);
            if (TextUtils.isEmpty(codePath)) {
                throw new InstallException(InstallErrorCode.CODE_PACKAGE_UNZIP_ERROR);
            }
            // Replaces the returned bundle root with that root plus the string just stored by
            // unzipCodePackage, giving "<files>/mrn/assets/<name>".
            codePath = getMrnBundlePath() + File.separator + unZipCodeFolderName;
            InstallInfo installInfo = new InstallInfo(appKey, version, packagePath, codePackagePath, codePath);
            callback.onInstallSuccess(installInfo);
        } catch (InstallException e) {
            callback.onInstallFail(e.getErrorCode().getCode(), e.getErrorCode().getMessage());
        }
    }

    /**
     * Installs only from local sources, with no version or MD5. An existing code folder goes
     * straight to the inner unzip. Otherwise the asset zip, or failing that the stored zip, is
     * unzipped. Every call here passes validate as false, so the null md5 is never compared.
     */
    public void installAPP(final String appKey, final IInstallCallback callback) {
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final String packagePath = getInstallPackageFilePath(appKey);
                if (!hasInstallPackageUnzip(appKey)) {
                    String assetsPath = getInstallPackageAssetsPath(appKey);
                    if (!TextUtils.isEmpty(assetsPath)) {
                        installProcess(appKey, null, assetsPath, null, false, true, callback);
                    } else {
                        installProcess(appKey, null, packagePath, null, false, true, callback);
                    }
                } else {
                    installProcess(appKey, null, packagePath, null, false, false, callback);
                }
            }
        });
    }

    /**
     * True when an unzipped code folder or an asset copy of the app's zip exists. A downloaded zip
     * in app storage alone does not count.
     */
    public boolean canInstallFromLocal(String appKey) {
        if (hasInstallPackageUnzip(appKey) || !TextUtils.isEmpty(getInstallPackageAssetsPath(appKey))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the asset folder's listing for an entry named exactly "<appKey>.zip" and stops at the
     * first match. It returns the path FileUtils.getAssetFilePath gives for that entry. It returns
     * null when no name matches or when that call throws IOException.
     */
    private String getInstallPackageAssetsPath(String appKey) {
        String installPackageAssetPath = null;
        List<String> fileList = FileUtils.getFilesFromAssets(mContext, InstallConst.INSTALL_PACKAGE_FOLDER);
        String fileName;
        for (int i = 0; i < fileList.size(); i++) {
            fileName = fileList.get(i);
            if (getInstallPackageName(appKey).equals(fileName)) {
                try {
                    installPackageAssetPath = FileUtils.getAssetFilePath(mContext, InstallConst.INSTALL_PACKAGE_FOLDER + File.separator + fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("install", "installPackageAssets " + installPackageAssetPath);
                break;
            }
        }
        return installPackageAssetPath;
    }

    /**
     * Maps "demo" to "demo.zip"; the stored path, the asset lookup and the download's saved file
     * all use this name.
     */
    private String getInstallPackageName(String appKey) {
        return appKey + ".zip";
    }

    /**
     * Checks only that the file exists; its contents are checked separately by
     * validateInstallPackage.
     */
    private boolean hasInstallPackage(String appKey) {
        File file = new File(getInstallPackageFilePath(appKey));
        return file.exists();
    }

    private String getInstallPackageFilePath(String appKey) {
        String rootPath = FileUtils.getFolderPath(mContext, InstallConst.INSTALL_PACKAGE_FOLDER);
        String installName = getInstallPackageName(appKey);
        return rootPath + File.separator + installName;
    }

    /**
     * The app counts as unzipped when "<code package folder>/<appKey>" exists and is a directory;
     * a plain file with that name does not count, and the directory's contents are not checked.
     */
    private boolean hasInstallPackageUnzip(String appKey) {
        String codeFolderPath = FileUtils.getFolderPath(mContext, InstallConst.CODE_PACKAGE_FOLDER);
        File file = new File(codeFolderPath + File.separator + appKey);
        if (file.exists() && file.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The inner code zips are extracted under "mrn/assets" inside the app's internal files
     * directory.
     */
    private String getMrnBundlePath() {
        return mContext.getFilesDir() + File.separator + "mrn" + File.separator + "assets";
    }

    private String getCodePackageFilePath(String appKey) {
        String codeRootPath = FileUtils.getFolderPath(mContext, InstallConst.CODE_PACKAGE_FOLDER);
        Log.d("install", "CodePackage " + codeRootPath + File.separator + appKey);
        return codeRootPath + File.separator + appKey;
    }

    /**
     * Returns the first entry whose name contains ".zip" anywhere, so "a.zip.bak" also matches.
     * Entries are taken in listFiles order, which is not sorted. It returns null when the path is
     * not a directory or no entry matches.
     */
    private String getCodePackageZipName(String codePackagePath) {
        File file = new File(codePackagePath);
        if (file.isDirectory()) {
            File subFiles[] = file.listFiles();
            for (int i = 0; i < subFiles.length; i++) {
                if (subFiles[i].getName().contains(".zip")) {
                    return subFiles[i].getName();
                }
            }
        }

        return null;
    }

    /**
     * Downloads the URL through DoraemonRestAdapter, saves the body as "<appKey>.zip" in the
     * install package folder on a computation thread, and runs the callbacks on an IO thread.
     */
    private void downloadPackage(final String appKey, String version, String downloadUrl, final IDownloadCallback callback) {
        DoraemonRestAdapter.getInstance(mContext).downLoadFile(downloadUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Func1<ResponseBody, File>() {
                    @Override
                    public File call(ResponseBody responseBody) {
                        File result = null;
                        try {
                            String rootPath = FileUtils.getFolderPath(mContext, InstallConst.INSTALL_PACKAGE_FOLDER);
                            result = FileUtils.saveFile(responseBody, rootPath, getInstallPackageName(appKey));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<File>() {
                               @Override
                               public void call(File file) {
                                   Log.d("install", "downloadPackage onDownLoadSuccess " + file.getAbsolutePath());
                                   if (callback != null) {
                                       callback.onDownloadSuccess(file.getAbsolutePath());
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.d("install", "downloadPackage onDownLoadFail");
                                if (callback != null) {
                                    // Every error, whether network or otherwise, is reported as
                                    // the generic DOWNLOAD_FAILED_ERROR; the throwable itself is
                                    // dropped apart from the debug log.
                                    callback.onDownloadFail(InstallErrorCode.DOWNLOAD_FAILED_ERROR.getCode(), InstallErrorCode.DOWNLOAD_FAILED_ERROR.getMessage());
                                }
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                Log.d("install", "downloadPackage onComplete");
                            }
                        });
    }

    /**
     * Compares md5 with DigestUtils' hash of the file using String.equals, so only an exact,
     * case-sensitive match passes. An IOException while hashing returns false.
     */
    private boolean validateInstallPackage(String appKey, String version, String packagePath, String md5) {
        boolean md5Compareresult = false;
        try {
            String md5Value = DigestUtils.getFileMD5(packagePath);
            Log.d("install", "install-Package-MD5 " + md5Value);
            md5Compareresult = md5.equals(md5Value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5Compareresult;
    }

    /**
     * Unzips the outer package into the whole code package folder rather than a per-app subfolder,
     * so the app's folder comes from the zip's own layout. It returns that folder when the unzip
     * result is non-empty, otherwise null.
     */
    private String unzipInstallPackage(String appKey, String version, String packagePath) {
        String targetPath = FileUtils.getFolderPath(mContext, InstallConst.CODE_PACKAGE_FOLDER);
        String unzipResult = ZipUtils.unzip(packagePath, targetPath);
        if (!TextUtils.isEmpty(unzipResult)) {
            return targetPath;
        } else {
            return null;
        }
    }

    /**
     * Unzips the inner code zip into the MRN bundle directory and returns that directory, or null
     * when the unzip result is empty. The result string is stored in unZipCodeFolderName even when
     * it is empty.
     */
    private String unzipCodePackage(String appKey, String version, String packagePath) {
        String mrnBundlePath = getMrnBundlePath();
        unZipCodeFolderName = ZipUtils.unzip(packagePath, mrnBundlePath);
        if (!TextUtils.isEmpty(unZipCodeFolderName)) {
            Log.d("install", "MRN Bundle " + mrnBundlePath);
            return mrnBundlePath;
        } else {
            return null;
        }
    }
}
