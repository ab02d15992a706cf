/*
 * Downloads zipped script bundles, checks each against its expected MD5, unpacks it into a
 * throwaway folder and copies the listed script files and group names into PicassoCache.
 * addDownloadBundle queues models in bundlePool and drains it through scheduleNextBundle. That
 * method builds a temp zip name from project, version and scenes, rejects names that escape the
 * download folder or are already running, and hands the work to a four-thread pool. The worker
 * reports each stage through an IPicassoBundleCallback. The success and failure handlers send
 * timings to the monitor, release the zip name from mRunningZips and schedule the next pooled
 * bundle; on success the bundle is also registered with the storage manager.
 */
package com.dianping.picasso.preload.download;

import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.impl.DefaultHttpService;
import com.dianping.picasso.preload.log.CodeLogProxy;
import com.dianping.picasso.preload.model.GroupModel;
import com.dianping.picasso.preload.model.JsMode;
import com.dianping.picasso.preload.model.PicassoZipBundleModel;
import com.dianping.picasso.preload.monitor.MonitorProxy;
import com.dianping.picasso.preload.network.IPicassoBundleCallback;
import com.dianping.picasso.preload.storage.PicassoPreloadStorageManager;
import com.dianping.picasso.preload.utils.DigestUtil;
import com.dianping.util.exception.ExceptionUtil;
import com.dianping.picasso.preload.utils.FileUtil;
import com.dianping.picasso.preload.utils.ZipUtil;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.util.FileUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 包下载，解包，并且更新PicassoCache
 */
public class DownloadManager {

    /**
     * Status codes sent to the monitor: SUCCESS from onSuccess, FAIL from every failure report.
     */
    private static final int SUCCESS = 200;
    private static final int FAIL = -999;

    private Context mContext;
    private File mDownloadFolder;
    private File mAssetFolder;
    /**
     * Bundles waiting to be scheduled; contains compares with the model's equals to skip
     * duplicates.
     */
    private final LinkedBlockingQueue<PicassoZipBundleModel> bundlePool = new LinkedBlockingQueue<>();
    /**
     * Temp zip names with a task in flight; names are added on the main thread and removed on pool
     * threads in the callbacks, hence the concurrent backing map.
     */
    private final Set<String> mRunningZips = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * At most four bundles download and unpack at once; further tasks wait in the executor's own
     * queue, not in bundlePool.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    private static final String DOWNLOAD_BASE_NAME = "picasso/download";
    private static final String ASSETS_BASE_NAME = "picasso/assets";
    private static final String FILE_SUFFIX = ".zip";

    static {
        PaladinResources.trace("64958733474e3b1a0937d6f1c2f7f173");
    }

    /**
     * Both folders sit under the app cache directory and are created up front so later writes have
     * a parent: picasso/download holds temp zips, picasso/assets holds unpacked bundles.
     */
    public DownloadManager(Context context) {
        this.mContext = context.getApplicationContext();
        this.mDownloadFolder = new File(mContext.getCacheDir(), DOWNLOAD_BASE_NAME);
        if (!mDownloadFolder.exists()) {
            mDownloadFolder.mkdirs();
        }
        this.mAssetFolder = new File(mContext.getCacheDir(), ASSETS_BASE_NAME);
        if (!mAssetFolder.exists()) {
            mAssetFolder.mkdirs();
        }
    }

    /**
     * Duplicates are checked against bundles still waiting in the pool, and a bundle whose zip is
     * still handled by a running task is dropped. The drain loop polls one bundle per pass, so it ends even
     * when a bundle is rejected. Every bundle is therefore submitted here, and the
     * scheduleNextBundle calls in the callbacks usually find the pool empty.
     */
    @MainThread
    public void addDownloadBundle(List<PicassoZipBundleModel> bundle) {
        for (PicassoZipBundleModel picassoZipBundleModel : bundle) {
            if (bundlePool.contains(picassoZipBundleModel)) {
                continue;
            }
            bundlePool.add(picassoZipBundleModel);
        }

        // Each pass polls exactly one item, e.g. three new models give three passes and up to
        // three submitted tasks, fewer if a name is invalid or already running.
        while (!bundlePool.isEmpty()) {
            scheduleNextBundle();
        }
    }

    private void scheduleNextBundle() {
        final PicassoZipBundleModel picassoZipBundleModel = bundlePool.poll();
        if (picassoZipBundleModel != null) {
            // Name example: projectName home, version 12 and scenes main give home_12_main.zip, so
            // bundles differing only in another field share one temp file.
            final File tmpZip = new File(mDownloadFolder, picassoZipBundleModel.projectName + "_" + picassoZipBundleModel.version + "_"
                    + picassoZipBundleModel.scenes + FILE_SUFFIX);
            // The canonical path check rejects a name that resolves outside mDownloadFolder, such
            // as one holding ../ segments; such a bundle is logged and dropped without any
            // callback.
            if (!isInsideFolder(mDownloadFolder, tmpZip)) {
                CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " invalid bundle file name");
                return;
            }
            // add returns false when the same name is already in flight, so a second bundle with
            // identical project, version and scenes is dropped instead of writing the same file at
            // once.
            if (!mRunningZips.add(tmpZip.getName())) {
                return;
            }
            // A leftover file from an earlier attempt is removed so the download starts from an
            // empty file; a createNewFile failure is only printed and the download still proceeds.
            if (tmpZip.exists()) {
                tmpZip.delete();
            }
            try {
                tmpZip.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloadBundleFromURL(picassoZipBundleModel, tmpZip, new IPicassoBundleCallback() {
                // The timestamps live in this anonymous callback, so each bundle measures its own
                // time from onStart to onSuccess or onFailure.
                long startTime = 0;
                long endTime = 0;
                @Override
                public void onStart() {
                    //预下载开始
                    CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " start");
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onDownloadSuccess() {
                    //预下载完成
                    CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " download success");
                }

                @Override
                public void onVerificationSuccess() {
                    //md5校验通过
                    CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " verification success");
                }

                @Override
                public void onUnZipSuccess() {
                    //解压完成
                    CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() +" unzip success");
                }

                @Override
                public void onSuccess() {
                    //成功
                    endTime = System.currentTimeMillis();
                    // Elapsed milliseconds are cast to int and sent with the bundle size parsed
                    // from its string, once under the shared key and once under a per-project key.
                    MonitorProxy.getInstance().doMonitor("picassopredownload", (int) (endTime - startTime), SUCCESS,Long.parseLong(picassoZipBundleModel.bundleSize));
                    MonitorProxy.getInstance().doMonitor("picassopredownload" + "_" + picassoZipBundleModel.projectName, (int) (endTime - startTime), SUCCESS, Long.parseLong(picassoZipBundleModel.bundleSize));
                    CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " success");
                    //当前的预下载成功之后，将包加入到存储中
                    PicassoPreloadStorageManager.getInstance(mContext).addBundle(picassoZipBundleModel);
                    // Freeing the name lets the same bundle be scheduled again by a later
                    // addDownloadBundle call.
                    mRunningZips.remove(tmpZip.getName());
                    scheduleNextBundle();
                }

                @Override
                public void onFailure(String msg) {
                    //失败
                    mRunningZips.remove(tmpZip.getName());
                    // The name was freed before the monitor calls, so a failed bundle can be
                    // queued again later.
                    endTime = System.currentTimeMillis();
                    MonitorProxy.getInstance().doMonitor("picassopredownload", (int) (endTime - startTime), FAIL, Long.parseLong(picassoZipBundleModel.bundleSize));
                    MonitorProxy.getInstance().doMonitor("picassopredownload" + "_" + picassoZipBundleModel.projectName, (int) (endTime - startTime), FAIL, Long.parseLong(picassoZipBundleModel.bundleSize));
                    CodeLogProxy.getInstance().i(DownloadManager.class, msg + " fail");
                    scheduleNextBundle();
                }
            });
        }
    }

    /**
     * Appending the separator stops a sibling such as download2 from matching download; if
     * canonicalization throws, the file counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Delete errors are printed and swallowed so cleanup cannot throw out of a failure path that
     * is about to report.
     */
    private static void deleteQuietly(File tmpZip, File unzipDir) {
        try {
            FileUtil.forceDelete(tmpZip);
            if (unzipDir != null) {
                FileUtil.deleteDirectory(unzipDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载并且保存到PicassoCache中
     */
    private void downloadBundleFromURL(final PicassoZipBundleModel bundle, final File tmpZip, final IPicassoBundleCallback callback) {
        // Runs on a pool thread, so every stage callback, including onSuccess and onFailure, is
        // invoked off the main thread.
        Runnable downloadTask = new Runnable() {
            @Override
            public void run() {
                File unzipDir = null;
                try {
                    // PicassoCache is initialized on every run before any getJsFile, saveJsFile or
                    // saveGroupNames call below.
                    PicassoCache.INSTANCE.init(mContext);
                    if(callback != null) {
                        callback.onStart();
                    }
                    CodeLogProxy.getInstance().i(DownloadManager.class, "downlaod bundle "+bundle.projectName+"_"+bundle.version+"_"+bundle.scenes);
                    // Each task builds its own HTTP service with a single-thread executor;
                    // execSync blocks this pool thread until the response arrives.
                    DefaultHttpService defaultHttpService = new DefaultHttpService(mContext, new ThreadPoolExecutor(1, 1, Integer.MAX_VALUE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
                    HttpRequest httpRequest = new HttpRequest(bundle.url, "GET", null);
                    HttpResponse httpResponseInfo = defaultHttpService.execSync(httpRequest);
                    // Integer division keeps the hundreds digit, so any 2xx passes, e.g. 204/100 =
                    // 2, while 304/100 = 3 is reported as a download failure.
                    if (httpResponseInfo.statusCode() / 100 != 2) {
                        callback.onFailure("download");
                        return;
                    }
                    // The response body is cast to a byte array and written whole to the temp zip;
                    // a false write result ends the task as a download failure.
                    byte[] b = (byte[]) httpResponseInfo.result();
                    if (!FileUtils2.writeBytes(tmpZip, b)) {
                        callback.onFailure("download");
                        return;
                    }
                    callback.onDownloadSuccess();
                    //核对md5
                    String md5 = DigestUtil.md5(tmpZip);
                    // TextUtils.equals compares exactly and treats two nulls as equal, so the
                    // digest string must match bundle.md5 character for character.
                    if (!TextUtils.equals(md5, bundle.md5)) {
                        callback.onFailure("md5 verification");
                        return;
                    }
                    callback.onVerificationSuccess();
                    //解压
                    unzipDir = new File(mAssetFolder, UUID.randomUUID().toString());
                    if(!unzipDir.exists()) {
                        unzipDir.mkdirs();
                    }
                    boolean unzip = ZipUtil.unzip(tmpZip, unzipDir);
                    if (!unzip) {
                        // Both the zip and the partly filled folder are removed before the failure
                        // is reported.
                        deleteQuietly(tmpZip, unzipDir);
                        callback.onFailure("zip unzip");
                        return;
                    }
                    callback.onUnZipSuccess();
                    //写入PicassoCache
                    Gson gson = new Gson();
                    // files.json lists the scripts in the archive; if it is empty or missing, the
                    // task only logs, moves on to group names and still succeeds.
                    String filesJsonContent = FileUtil.getFileContent(unzipDir.getAbsolutePath()+ File.separator + "files.json");
                    if(!TextUtils.isEmpty(filesJsonContent)) {
                        List<JsMode> resultMode = gson.fromJson(filesJsonContent, new TypeToken<List<JsMode>>(){}.getType());
                        if(resultMode != null && resultMode.size() > 0) {
                            for(JsMode mode : resultMode) {
                                // Separators in fileName become # to form the flat name on disk,
                                // e.g. a/b.js is read as a#b.js; a null name or one resolving
                                // outside unzipDir is skipped.
                                if (mode.fileName == null || !isInsideFolder(unzipDir, new File(unzipDir, mode.fileName.replaceAll(File.separator, "#")))) {
                                    CodeLogProxy.getInstance().i(DownloadManager.class, "invalid js file name in files.json");
                                    continue;
                                }
                                // Cache lookups and saves use the original fileName, not the
                                // #-flattened name.
                                PicassoCacheEntry entry = PicassoCache.INSTANCE.getJsFile(mode.fileName);
                                // A script not yet cached is saved unconditionally, with path set
                                // to what parseHeaderComments returns for the file content.
                                if(entry == null) {
                                    entry = new PicassoCacheEntry();
                                    entry.version = mode.md5;
                                    entry.name = mode.fileName;
                                    entry.path = PicassoCache.INSTANCE.parseHeaderComments(FileUtil.getFileContent(unzipDir.getAbsolutePath() + File.separator + mode.fileName.replaceAll(File.separator, "#")), null);
                                    entry.md5 = mode.version;
                                    entry.valid = true;
                                    PicassoCache.INSTANCE.saveJsFile(entry);
                                } else {
                                    if(TextUtils.isEmpty(entry.md5)) {
                                        CodeLogProxy.getInstance().i(DownloadManager.class ,"picasso cache js does not have version");
                                    } else {
                                        // An existing entry is rewritten only when its md5 field,
                                        // parsed as long, is below mode.version, e.g. 5 against 7
                                        // updates while 7 against 7 keeps it; a non-numeric value
                                        // throws and fails the whole task.
                                        long picassoJsVersion = Long.parseLong(entry.md5);
                                        long packageJsVersion = Long.parseLong(mode.version);
                                        if(picassoJsVersion < packageJsVersion) {
                                            entry.version = mode.md5;
                                            entry.name = mode.fileName;
                                            entry.path = PicassoCache.INSTANCE.parseHeaderComments(FileUtil.getFileContent(unzipDir.getAbsolutePath() + File.separator + mode.fileName.replaceAll(File.separator, "#")), null);
                                            entry.md5 = mode.version;
                                            entry.valid = true;
                                            PicassoCache.INSTANCE.saveJsFile(entry);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        CodeLogProxy.getInstance().i(DownloadManager.class, "files.json content is null");
                    }

                    // Group names are optional: each group's value is saved under its group key,
                    // and an empty or missing file is skipped without a log.
                    String groupJsonContent = FileUtil.getFileContent(unzipDir.getAbsolutePath()+ File.separator + "groupJsNames.json");
                    if(!TextUtils.isEmpty(groupJsonContent)) {
                        List<GroupModel> groupResultMode = gson.fromJson(groupJsonContent, new TypeToken<List<GroupModel>>(){}.getType());
                        if(groupResultMode != null && groupResultMode.size() > 0) {
                            for(GroupModel groupModel : groupResultMode) {
                                PicassoCache.INSTANCE.saveGroupNames(groupModel.group, groupModel.value);
                            }
                        }
                    }
                    // Cleanup happens on this success path, on an unzip failure and on an
                    // exception. Other early returns leave the zip in place, and the zip is
                    // replaced on the next attempt with the same name.
                    FileUtil.forceDelete(tmpZip);
                    FileUtil.deleteDirectory(unzipDir);
                    if(callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    // Any exception, including JSON or number parsing errors, lands here; both
                    // paths are deleted, unzipDir possibly still null, and the failure is reported
                    // as all.
                    CodeLogProxy.getInstance().e(DownloadManager.class, "download task happen error "+ ExceptionUtil.throwable2string(e));
                    deleteQuietly(tmpZip, unzipDir);
                    if(callback != null) {
                        callback.onFailure("all");
                    }
                }
            }
        };
        // submit queues the task and returns at once; the Future is not kept, so results reach the
        // caller only through the callback.
        mExecutor.submit(downloadTask);
    }
}
