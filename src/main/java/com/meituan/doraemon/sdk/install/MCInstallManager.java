/*
 * Installs mini apps on the device by two routes. The MRN route asks MRNUpdater to fetch one
 * bundle, then reads the MCMiniAppConfig object from the bundle meta to build an InstallInfo. The
 * package route runs on a background thread. It reuses or downloads a zip into MCPackages and can
 * check its MD5. It unpacks that zip into MCAPPs, then unpacks the first zip under MCAPPs/<appKey>
 * into the MRN assets folder and reports the paths. The second unzip writes its folder name into
 * shared instance state, so that unzip and the read of the name happen under one lock.
 */
package com.meituan.doraemon.sdk.install;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.mrn.update.MRNDownloadListener;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.update.MRNUrlModel;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.api.utils.DigestUtils;
import com.meituan.doraemon.api.utils.FileUtils;
import com.meituan.doraemon.sdk.install.bean.InstallInfo;
import com.meituan.doraemon.install.exception.InstallErrorCode;
import com.meituan.doraemon.sdk.install.exception.InstallException;
import com.meituan.doraemon.sdk.net.DoraemonRestAdapter;
import com.meituan.doraemon.sdk.utils.CommonUtils;
import com.meituan.doraemon.sdk.utils.ZipUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class MCInstallManager {
    /**
     * Holds only the application context (see getInstance), so the static reference does not keep
     * an Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile MCInstallManager instance;
    private Context mContext;
    /**
     * Folder name returned by the last code-package unzip. Concurrent installs share it, so
     * installProcess reads it right after the unzip under the same lock.
     */
    private String unZipCodeFolderName;

    private MCInstallManager(Context context) {
        mContext = context;
    }

    /**
     * Double-checked lazy singleton. The context from the first call builds the instance, and
     * later contexts are ignored.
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
     * 检查MC小程序的安装信息，从MRN bundle的meta中读取MCMiniAppConfig
     */
    public void checkMiniAppInstallInfo(String miniAppId, ICheckMRNCallback callback) {
        // Reports synchronously. A missing meta, a missing MCMiniAppConfig key or a missing
        // version ends in the JSONException path or the else branch, giving null. Otherwise the
        // callback gets appKey, version and the raw config.
        JSONObject metaData = MRNManager.getMetaByBundleName(CommonUtils.convertToBundleName(miniAppId));
        if (metaData != null) {
            try {
                JSONObject jsonObject = metaData.getJSONObject("MCMiniAppConfig");
                InstallInfo installInfo = new InstallInfo();
                installInfo.appKey = miniAppId;

                if (null == jsonObject) {
                    callback.callback(null);
                } else {
                    installInfo.version = jsonObject.getString("version");
                    installInfo.bundleConfig = jsonObject;
                    callback.callback(installInfo);
                }
            } catch (JSONException e) {
                callback.callback(null);
            }
        } else {
            callback.callback(null);
        }
    }

    public void installMiniApp(final String miniAppId, final MCInstallManager.IInstallMRNCallback iInstallMRNCallback) {
        // Bundle name from CommonUtils; it is used again to reread the meta after unzip.
        final String mrnBundleName = CommonUtils.convertToBundleName(miniAppId);
        MRNUpdater mrnUpdater = MRNUpdater.getShareInstance();

        // Results arrive through the listener. Start and download-success events are ignored. The
        // callback fires on download failure, on unzip failure, or once the unzipped bundle's meta
        // has been read.
        mrnUpdater.updateSingleBundle(mrnBundleName, true, new MRNDownloadListener() {
            @Override
            public void onStartDownload(String s, String s1, String s2) {

            }

            @Override
            public void onDownloadSuccess(String s, String s1, File file, String s2, MRNUrlModel mrnUrlModel) {

            }

            @Override
            public void onDownloadFail(String s, String s1, String s2, MRNUrlModel mrnUrlModel) {
                iInstallMRNCallback.callback(InstallErrorCode.DOWNLOAD_FAILED_ERROR, null);
                MCLog.codeLog("onDownloadFail", new Throwable(s));
            }

            // Reads MCMiniAppConfig from the fresh meta. A missing meta, config or version maps to
            // PACKAGE_NOT_FOUND_ERROR; success passes a null error code with the InstallInfo.
            @Override
            public void unZipSuccess(String bundleName, String version, File unzipPath) {
                JSONObject metaData = MRNManager.getMetaByBundleName(mrnBundleName);
                if (metaData != null) {
                    try {
                        JSONObject jsonObject = metaData.getJSONObject("MCMiniAppConfig");
                        InstallInfo installInfo = new InstallInfo();
                        installInfo.appKey = miniAppId;

                        if (null == jsonObject) {
                            iInstallMRNCallback.callback(null, null);
                        } else {
                            installInfo.version = jsonObject.getString("version");
                            installInfo.bundleConfig = jsonObject;
                            iInstallMRNCallback.callback(null, installInfo);
                        }
                    } catch (JSONException e) {
                        iInstallMRNCallback.callback(InstallErrorCode.PACKAGE_NOT_FOUND_ERROR, null);
                    }
                } else {
                    iInstallMRNCallback.callback(InstallErrorCode.PACKAGE_NOT_FOUND_ERROR, null);
                }
            }

            @Override
            public void unZipFail(String bundleName, String version, String downloadPath) {
                iInstallMRNCallback.callback(InstallErrorCode.INSTALL_PACKAGE_UNZIP_ERROR, null);
                MCLog.codeLog("unZipFail", new Throwable(version));
            }
        });
    }

    /**
     * 小程序安装 从安装包拉包到安装
     *
     * @param appKey           对应一类miniAppId
     * @param codeVersion      代码包版本号
     * @param downloadUrl      下载地址
     * @param installPackageMD5 安装包MD5
     * @param iInstallCallback 安装结果回调
     */
    public void installAPP(final String appKey, final String codeVersion, final String downloadUrl,
                           final String installPackageMD5, final IInstallCallback iInstallCallback) {
        // Runs off the caller's thread. A local zip is reused when no MD5 is given or its MD5
        // matches. If MCAPPs/<appKey> is not unpacked yet, a zip bundled in assets is preferred
        // and unpacked without validation; otherwise the local zip is validated and unpacked. If
        // it is already unpacked, only the code-package step runs. In every other case the zip is
        // downloaded first.
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (hasInstallPackage(appKey) && (TextUtils.isEmpty(installPackageMD5)
                        || validateInstallPackage(appKey, codeVersion, getInstallPackageFilePath(appKey), installPackageMD5))) {
                    String installPackageFilePath = getInstallPackageFilePath(appKey);
                    if (!hasInstallPackageUnzip(appKey)) {
                        String installPackageAssetsPath = getInstallPackageAssetsPath(appKey);
                        if (!TextUtils.isEmpty(installPackageAssetsPath)) {
                            installProcess(appKey, codeVersion, installPackageAssetsPath, installPackageMD5, false, true, iInstallCallback);
                        } else {
                            installProcess(appKey, codeVersion, installPackageFilePath, installPackageMD5, true, true, iInstallCallback);
                        }
                    } else {
                        installProcess(appKey, codeVersion, installPackageFilePath, installPackageMD5, false, false, iInstallCallback);
                    }
                } else {
                    // Download results go through IDownloadCallback, and a failure is passed
                    // straight to the install callback.
                    downloadPackage(appKey, codeVersion, downloadUrl,
                            new IDownloadCallback() {
                                @Override
                                public void onDownloadFail(int errorCode, String errorMessage) {
                                    iInstallCallback.onInstallFail(errorCode, errorMessage);
                                }

                                @Override
                                public void onDownloadSuccess(String filePath) {
                                    // A fresh download passes needValidate and needUnzip as true.
                                    installProcess(appKey, codeVersion, filePath, installPackageMD5, true, true, iInstallCallback);
                                }
                            });
                }
            }
        });
    }

    /**
     * Runs three steps in order, each turning failure into an InstallException reported via
     * onInstallFail: an MD5 check if needValidate, unpacking the install zip into MCAPPs if
     * needUnzip, then unpacking the code-package zip into the MRN assets folder. Success reports
     * the install zip path, MCAPPs/<appKey> and assets/<unzipped folder name>.
     */
    private void installProcess(String appKey, String codeVersion, String installPackageFilePath,
                                String installPackageMD5, boolean needValidate, boolean needUnzip,
                                IInstallCallback iInstallCallback) {
        try {
            if (needValidate && !validateInstallPackage(appKey, codeVersion, installPackageFilePath, installPackageMD5)) {
                throw new InstallException(InstallErrorCode.INSTALL_PACKAGE_VALID_ERROR);
            }

            if (needUnzip && TextUtils.isEmpty(unzipInstallPackage(appKey, codeVersion, installPackageFilePath))) {
                throw new InstallException(InstallErrorCode.INSTALL_PACKAGE_UNZIP_ERROR);
            }

            String codePackageFilePath = getCodePackageFilePath(appKey);
            // The first entry whose name contains .zip; null when there is none or the folder is
            // missing, and the joined path then ends in the text null.
            String codePackageZipName = getCodePackageZipName(codePackageFilePath);

            String assetPackagePath;
            // The lock pairs the unzip with reading unZipCodeFolderName, so another install on
            // this instance cannot overwrite the field in between.
            synchronized (this) {
                if (TextUtils.isEmpty(unzipCodePackage(appKey, codeVersion, codePackageFilePath + File.separator + codePackageZipName))) {
                    throw new InstallException(InstallErrorCode.CODE_PACKAGE_UNZIP_ERROR);
                }

                assetPackagePath = getMrnBundlePath() + File.separator + unZipCodeFolderName;
            }
            iInstallCallback.onInstallSuccess(new InstallInfo(appKey, codeVersion, installPackageFilePath, codePackageFilePath, assetPackagePath));
        } catch (InstallException installException) {
            iInstallCallback.onInstallFail(installException.getErrorCode().getCode(), installException.getErrorCode().getMessage());
        }
    }

    /**
     * Local-only install with no version or MD5. It prefers the assets zip when nothing is
     * unpacked, otherwise uses the downloaded zip. needValidate is false on every branch, so the
     * null MD5 is never compared, and InstallInfo carries a null version.
     */
    public void installAPP(final String appKey, final IInstallCallback iInstallCallback) {
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String installPackageFilePath = getInstallPackageFilePath(appKey);
                if (!hasInstallPackageUnzip(appKey)) {
                    String installPackageAssetsPath = getInstallPackageAssetsPath(appKey);
                    if (!TextUtils.isEmpty(installPackageAssetsPath)) {
                        installProcess(appKey, null, installPackageAssetsPath, null, false, true, iInstallCallback);
                    } else {
                        installProcess(appKey, null, installPackageFilePath, null, false, true, iInstallCallback);
                    }
                } else {
                    installProcess(appKey, null, installPackageFilePath, null, false, false, iInstallCallback);
                }
            }
        });
    }


    /**
     * True when MCAPPs/<appKey> already exists or assets/MCPackages holds <appKey>.zip, the same
     * checks the local branches of installAPP rely on.
     */
    public boolean canInstallFromLocal(String appKey) {
        return hasInstallPackageUnzip(appKey) || !TextUtils.isEmpty(getInstallPackageAssetsPath(appKey));
    }

    /**
     * Scans assets/MCPackages for <id>.zip and returns the path FileUtils.getAssetFilePath gives
     * for it. Returns null when the file is absent, and also when that call throws IOException,
     * after logging the null path.
     */
    private String getInstallPackageAssetsPath(String miniAppId) {
        for (String assetFileName : FileUtils.getFilesFromAssets(mContext, InstallConst.INSTALL_PACKAGE_FOLDER)) {
            if (getInstallPackageName(miniAppId).equals(assetFileName)) {
                String filePath = null;
                try {
                    filePath = FileUtils.getAssetFilePath(mContext, InstallConst.INSTALL_PACKAGE_FOLDER + File.separator + assetFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d("install", "installPackageAssets " + filePath);
                return filePath;
            }
        }
        return null;
    }

    private String getInstallPackageName(String appKey) {
        return appKey + ".zip";
    }

    private boolean hasInstallPackage(String appKey) {
        File installPackage = new File(getInstallPackageFilePath(appKey));
        return installPackage.exists();
    }

    /**
     * Path of the downloaded zip: appKey abc gives <MCPackages folder>/abc.zip. downloadPackage
     * saves to this same name.
     */
    private String getInstallPackageFilePath(String appKey) {
        String installPackageFolderPath = FileUtils.getFolderPath(mContext, InstallConst.INSTALL_PACKAGE_FOLDER);
        String installPackageFileName = getInstallPackageName(appKey);
        return installPackageFolderPath + File.separator + installPackageFileName;
    }

    /**
     * Counts as unpacked only when MCAPPs/<appKey> exists and is a directory; a plain file of that
     * name does not count.
     */
    private boolean hasInstallPackageUnzip(String appKey) {
        String codePackageFolderPath = FileUtils.getFolderPath(mContext, InstallConst.CODE_PACKAGE_FOLDER);
        File unZipFolder = new File(codePackageFolderPath + File.separator + appKey);
        return unZipFolder.exists() && unZipFolder.isDirectory();
    }

    /**
     * Target of the code-package unzip: <filesDir>/mrn/assets.
     */
    private String getMrnBundlePath() {
        return mContext.getFilesDir() + File.separator + "mrn" + File.separator + "assets";
    }

    private String getCodePackageFilePath(String appKey) {
        String codePackageFolderPath = FileUtils.getFolderPath(mContext, InstallConst.CODE_PACKAGE_FOLDER);
        Log.d("install", "CodePackage " + codePackageFolderPath + File.separator + appKey);
        return codePackageFolderPath + File.separator + appKey;
    }

    private String getCodePackageZipName(String codePackageFilePath) {
        File file = new File(codePackageFilePath);
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.getName().contains(".zip")) {
                    return child.getName();
                }
            }
        }
        return null;
    }


    private void downloadPackage(final String appKey, final String codeVersion, String downloadUrl,
                                 final IDownloadCallback downloadCallback) {
        // Downloads on the io scheduler, writes the body to MCPackages/<appKey>.zip on computation
        // (the last observeOn before map), then delivers on io. Any stream error is reported as
        // DOWNLOAD_FAILED_ERROR, without the original cause.
        DoraemonRestAdapter.getInstance(mContext).downLoadFile(downloadUrl)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.computation())
                .map(new Func1<ResponseBody, File>() {
                    @Override
                    public File call(ResponseBody body) {
                        try {
                            return FileUtils.saveFile(body, FileUtils.getFolderPath(mContext, InstallConst.INSTALL_PACKAGE_FOLDER), getInstallPackageName(appKey));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        Log.d("install", "downloadPackage onDownLoadSuccess " + file.getAbsolutePath());
                        if (null != downloadCallback) {
                            downloadCallback.onDownloadSuccess(file.getAbsolutePath());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d("install", "downloadPackage onDownLoadFail");
                        if (null != downloadCallback) {
                            downloadCallback.onDownloadFail(InstallErrorCode.DOWNLOAD_FAILED_ERROR.getCode(),
                                    InstallErrorCode.DOWNLOAD_FAILED_ERROR.getMessage());
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        Log.d("install", "downloadPackage onComplete");
                    }
                });
    }


    /**
     * True only when the file's MD5 string equals fileMD5 exactly; a read error returns false.
     */
    private boolean validateInstallPackage(String appKey, String codeVersion, String filePath, String fileMD5) {
        try {
            String md5 = DigestUtils.getFileMD5(filePath);
            Log.d("install", "install-Package-MD5 " + md5);
            if (fileMD5.equals(md5)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Unpacks the install zip into the MCAPPs folder and returns that folder. Returns null when
     * ZipUtils gives an empty result, which installProcess treats as an unzip error.
     */
    private String unzipInstallPackage(String appKey, String codeVersion, String packageFilePath) {
        String installPackageFolderPath = FileUtils.getFolderPath(mContext, InstallConst.CODE_PACKAGE_FOLDER);

        String unzipFolderPath = ZipUtils.unzip(packageFilePath, installPackageFolderPath);
        if (!TextUtils.isEmpty(unzipFolderPath)) {
            return installPackageFolderPath;
        }
        return null;
    }

    /**
     * @return mrnBundle路径
     */
    private String unzipCodePackage(String appKey, String codeVersion, String codePackageFile) {
        // Side effect: stores the folder name ZipUtils returns in unZipCodeFolderName. Returns the
        // assets folder on success and null otherwise. installProcess calls it under the instance
        // lock and reads the name right after.
        String mrnBundlePath = getMrnBundlePath();
        unZipCodeFolderName = ZipUtils.unzip(codePackageFile, mrnBundlePath);
        if (!TextUtils.isEmpty(unZipCodeFolderName)) {
            Log.d("install", "MRN Bundle " + mrnBundlePath);
            return mrnBundlePath;
        }
        return null;
    }

    /**
     * Result of checkMiniAppInstallInfo; null means no usable MC config was found.
     */
    public interface ICheckMRNCallback {
        void callback(InstallInfo installInfo);
    }


    /**
     * A null error code with an InstallInfo means success; failures pass an error code and null
     * info.
     */
    public interface IInstallMRNCallback {
        void callback(InstallErrorCode installErrorCode, InstallInfo installInfo);
    }
}
