/*
 * Queues download requests and starts them one at a time. Queued requests wait in
 * mDownloadRequestList, keyed by URL. DownloadServiceTask picks one through the network strategy,
 * records it in mDownloadList and posts an IDownloadTask. Status updates to finished or cancelled
 * report the result to PubMgr, remove the URL from both maps and call start() again, so downloads
 * chain one after another. While the net type is 0, start() counts retries and drops requests
 * after repeated rounds.
 */
package com.sankuai.xm.pub.download2;

import android.text.TextUtils;

import com.sankuai.xm.base.util.HashUtils;
import com.sankuai.xm.base.util.Utils;
import com.sankuai.xm.login.util.FileUtils;
import com.sankuai.xm.protobase.ProtoLPWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理器，负责获取下载item，开始下载任务，取消下载任务
 */
public class DownloadManager {

    /**
     * Number of no-network rounds a waiting request survives; on the third round of onNetNone it
     * is reported with code 13 and dropped.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Minimum gap in ms between no-network rounds; start() also reschedules itself after this
     * delay while the net type is 0.
     */
    private static final int NET_NONE_TIMER_INTERVAL = 60 * 1000;

    private static volatile DownloadManager sInstance = null;
    private static String APP_STORAGE_DIR;

    /**
     * Static waiting queue keyed by download URL. An entry stays here while its download runs and
     * is removed only on finish, cancel or timeout.
     */
    private static ConcurrentHashMap<String, DownloadRequest>
        mDownloadRequestList = new ConcurrentHashMap<String, DownloadRequest>();

    /**
     * Downloads already handed to a worker, keyed by URL; isDownloading checks this map, and a URL
     * that is present here is not started a second time.
     */
    private static final ConcurrentHashMap<String, DownloadInfo> mDownloadList = new ConcurrentHashMap<>();

    private PubMgr mPubMgr = null;
    /**
     * Time of the last no-network round; 0 means no no-network round is pending.
     */
    private long mLastSleepTs = 0;

    /**
     * Double-checked locking; sInstance is volatile, so a thread never sees a partly built
     * manager.
     */
    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Clears both maps through release() and drops the instance. The next getInstance() then
     * returns a manager with no PubMgr, so setMgr must run again before any method that uses
     * mPubMgr.
     */
    public static void releaseInstance() {
        if (sInstance != null) {
            synchronized (DownloadManager.class) {
                if (sInstance != null) {
                    sInstance.release();
                    sInstance = null;
                }
            }
        }
    }

    public void release() {
        PubLog.log("IMDownloadService.release.");

        mDownloadRequestList.clear();
        mDownloadList.clear();
    }

    /**
     * A null manager is stored, but APP_STORAGE_DIR keeps its earlier value.
     */
    public void setMgr(PubMgr pubMgr) {
        mPubMgr = pubMgr;
        if (mPubMgr == null) {
            return;
        }

        // 初始化默认存储路径
        APP_STORAGE_DIR = FileUtils.getDefaultStorageDir(pubMgr.getSDK().getContext());
    }

    /**
     * Drives the queue and returns at once if the queue is empty. With net type 0 it runs at most
     * one no-network round per interval and re-posts itself after 60 s. With any other net type it
     * posts a DownloadServiceTask unless the strategy's concurrent limit is reached; each such
     * task starts at most one download.
     */
    public void start() {
        if (mDownloadRequestList.isEmpty()) {
            return;
        }

        if (mPubMgr.getNetType() == 0) {
            long now = System.currentTimeMillis();
            // Example: after a round at t=0, a call at t=30000 does nothing, and a call at t=61000
            // runs a new round and posts one new re-check.
            if (mLastSleepTs == 0 || now - mLastSleepTs > NET_NONE_TIMER_INTERVAL) {
                mLastSleepTs = now;
                onNetNone();
                ProtoLPWorker.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager.getInstance().start();
                    }
                }, NET_NONE_TIMER_INTERVAL);
            }
        } else { // 网络新增入口,改变休眠状态
            // Resetting to 0 lets the next loss of network start a no-network round at once.
            mLastSleepTs = 0;
            if (!isMaxCount()) { // 后台未达到设置的最大同时下载量
                ProtoLPWorker.getInstance().post(new DownloadServiceTask());
            }
        }
    }

    /**
     * With isAddQueue false the request skips the queue and the strategy check and starts at once
     * on AsyncExecutor. Queued requests are added only if the current strategy's needDownload
     * accepts them, and adding does not start anything: start() must be called.
     */
    public synchronized void addRequest(DownloadRequest request) {
        if (request == null) {
            return;
        }

        if (!request.isAddQueue) { // 不入队列，直接开始下载
            DownloadServiceTask task = new DownloadServiceTask(request);
            AsyncExecutor.getInstance().post(task);
        } else if (this.getStrategy(mPubMgr.getNetType()).needDownload(request)) { // 加入等待队列
            add(request);
        }
    }

    /**
     * The waiting queue is touched only for queued requests, because direct requests never entered
     * it.
     */
    public synchronized void removeRequest(String url, boolean isAddQueue) {
        mDownloadList.remove(url);
        if (isAddQueue) {
            mDownloadRequestList.remove(url);
        }
    }

    /**
     * A running download is only flagged in its DownloadInfo, which checkDownloadIsCancel then
     * reports. A request still waiting is removed and reported as cancelled at once. Unknown URLs
     * are ignored.
     */
    public synchronized void cancelRequest(String url) {
        if (mDownloadList.containsKey(url)) {
            DownloadInfo info = mDownloadList.get(url);
            info.isCancel = true;
        } else if (mDownloadRequestList.containsKey(url)) {//下载开始之前的缓存队列
            String downloadPath = mDownloadRequestList.get(url).downloadPath;
            removeRequest(url, true);
            onDownloadCancel(url, downloadPath);
        }
    }

    public boolean checkDownloadIsCancel(String url) {
        boolean isCancel = false;
        synchronized (mDownloadList) {
            if (mDownloadList.containsKey(url)) {
                DownloadInfo info = mDownloadList.get(url);
                isCancel = info.isCancel;
            }
        }
        return isCancel;
    }

    /**
     * Status 3 or 4 ends the download: the finish callback fires first and may call start(), and
     * then the URL is removed from the active map and, for queued requests, from the waiting
     * queue.
     */
    public void updateDownloadStatus(String key, int status) {
        synchronized (mDownloadList) {
            if (mDownloadList.containsKey(key)) {
                DownloadInfo info = mDownloadList.get(key);
                info.status = status;
                if (info.status == DownloadConst.DownloadStatus.STATUS_FINISHED || info.status == DownloadConst.DownloadStatus.STATUS_CANCEL_BY_APP) {
                    onDownloadFinished(info.status, info.filePath, info.downloadUrl);
                    removeRequest(info.downloadUrl, info.isAddQueue);
                }
            }
        }
    }

    /**
     * Progress is stored and forwarded to the SDK listener only for URLs in the active map; other
     * keys are ignored.
     */
    public void updateDownloadProgress(String key, int progress) {
        synchronized (mDownloadList) {
            if (mDownloadList.containsKey(key)) {
                DownloadInfo info = mDownloadList.get(key);
                info.schedule = progress;
                onDownloadProgress(key, progress);
            }
        }
    }

    public void onDownloadProgress(String url, int progress) {
        mPubMgr.getSDK().getListener().onDownloadProgress(progress, url);
    }

    /**
     * Picks the code passed to PubMgr: 15 when the status is 4, otherwise 14 if a file exists at
     * filePath, otherwise 13. A status of 3 with no file on disk therefore reports 13.
     */
    public void onDownloadFinished(int status, String filePath, String url) {
        File file = new File(filePath);
        if (status == DownloadConst.DownloadStatus.STATUS_CANCEL_BY_APP) {
            mPubMgr.onDownloadFinish(15, url, filePath);
        } else if (file.exists()) {
            mPubMgr.onDownloadFinish(14, url, filePath);
        } else {
            mPubMgr.onDownloadFinish(13, url, filePath);
        }

        if (!this.mDownloadRequestList.isEmpty()) {
            this.start();
        }
    }

    public void onDownloadCancel(String url, String filePath) {
        mPubMgr.onDownloadFinish(15, url, filePath);

        if (!this.mDownloadRequestList.isEmpty()) {
            this.start();
        }
    }

    public boolean isKickedOrLogOff() {
        return mPubMgr.isKickedOrLogOff();
    }

    /*
    * 判断下载路径是否有读写权限
    * 默认存储路径下直接视为可读可写
    * 其他目录需要判断存储权限
    * */
    public boolean hasDownloadPermission(String downLoadPath) {
        // An empty path returns false. Example: a path that does not exist yet but contains
        // APP_STORAGE_DIR returns true without a permission check, while an existing path returns
        // canWrite() whatever directory it is in.
        boolean b = true;
        if (!TextUtils.isEmpty(downLoadPath)) {
            File file = new File(downLoadPath);
            if (file.exists()) { // 如果路径已经存在，判断是否可写
                b = file.canWrite();
            } else { // 如果路径不存在，判断是否已有存储空间权限
                if (!downLoadPath.contains(APP_STORAGE_DIR)) {
                    b = Utils.checkSelfStoragePermission(mPubMgr.getSDK().getContext());
                }
            }
        } else {
            b = false;
        }
        return b;
    }

    /**
     * A repeated URL updates the priority, message and stamp of the queued request in place and
     * keeps its retry count, so the queue never holds two entries for one URL.
     */
    private void add(DownloadRequest request) {
        if (mDownloadRequestList.containsKey(request.downloadUrl)) {
            DownloadRequest tmp = mDownloadRequestList.get(request.downloadUrl);
            tmp.priority = request.priority;
            tmp.msgInfo = request.msgInfo;
            tmp.stamp = request.stamp;
        } else {
            mDownloadRequestList.put(request.downloadUrl, request);
        }
    }

    /**
     * Net types -1, 2, 3 and 4 select XGDownloadStrategy; every other value, including 0, selects
     * WIFIDownloadStrategy.
     */
    private IDownloadStrategy getStrategy(int netType) {
        IDownloadStrategy strategy;
        switch (netType) {
            case (-1):
            case (2):
            case (3):
            case (4):
                strategy = XGDownloadStrategy.getInstance();
                break;
            default:
                strategy = WIFIDownloadStrategy.getInstance();
                break;
        }

        return strategy;
    }

    /**
     * The cache name is the HashUtils.MD5 result for the URL; if that is empty, the decimal
     * String.hashCode is used, which can start with a minus sign.
     */
    private String getCacheFileName(String downloadUrl) {
        String fileName = HashUtils.MD5(downloadUrl);
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(downloadUrl.hashCode());
        }
        return fileName;
    }

    /**
     * Each round adds one retry to every queued URL that is not downloading; when the count
     * reaches 3, the request is reported and removed. Removing during iteration works because
     * ConcurrentHashMap iterators are weakly consistent. Example: a request queued while offline
     * is dropped in the third round, about 120 s after the first.
     */
    private void onNetNone() {
        Iterator<Map.Entry<String, DownloadRequest>> iterator = mDownloadRequestList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadRequest> tmp = iterator.next();
            if (!this.isDownloading(tmp.getKey())) {
                DownloadRequest tmpR = tmp.getValue();
                tmpR.retries = tmpR.retries + 1;
                if (tmpR.retries >= MAX_RETRIES) {
                    try {
                        PubLog.log("DownloadManager.onNetNone, msgid=" + (tmpR.msgInfo == null ? null : tmpR.msgInfo.msgUuid) + ", url = " + tmp.getKey());
                        onDownloadTimeOut(tmp.getValue());
                        this.mDownloadRequestList.remove(tmp.getKey());
                    } catch (Exception ex) {
                        PubLog.error("IMDownloadService.onNetNone, exception=" + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Requests with an empty URL are dropped without any callback.
     */
    private void onDownloadTimeOut(DownloadRequest request) {
        if (request != null && !TextUtils.isEmpty(request.downloadUrl)) {
            mPubMgr.onDownloadFinish(13, request.downloadUrl, null);
        }
    }

    /**
     * Collects the queued requests that are not downloading and lets the current strategy pick
     * one. It returns null when none qualify, so a DownloadServiceTask with nothing to do just
     * exits.
     */
    private DownloadRequest getNextDownloadRequest() {
        DownloadRequest request = null;
        if (mDownloadRequestList != null && !mDownloadRequestList.isEmpty()) {
            List<DownloadRequest> downloadInfos = new ArrayList<>();
            for (Map.Entry<String, DownloadRequest> item : mDownloadRequestList.entrySet()) {
                DownloadRequest tmp = item.getValue();
                if (tmp != null && !TextUtils.isEmpty(item.getKey()) && !isDownloading(item.getKey())) {
                    downloadInfos.add(tmp);
                }
            }
            if (!downloadInfos.isEmpty()) {
                // 由当前网络策略选出下一个下载项
                request = getStrategy(mPubMgr.getNetType()).getNextDownloadItem(downloadInfos);
            }
        }
        return request;
    }

    private boolean isDownloading(String url) {
        boolean ret = false;
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (mDownloadList.containsKey(url)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Only entries with status 2 are counted; new entries start at status 1.
     */
    private boolean isMaxCount() {
        int count = 0;
        for (Map.Entry<String, DownloadInfo> item : mDownloadList.entrySet()) {
            DownloadInfo req = item.getValue();
            if (req.status == DownloadConst.DownloadStatus.STATUS_PROGRESS) {
                count += 1;
            }
        }
        return count >= getStrategy(mPubMgr.getNetType()).getMaxConcurrentCount();
    }

    /**
     * Starts one download: the request given to the constructor, or, with the no-argument
     * constructor, the next one the strategy picks from the queue.
     */
    public class DownloadServiceTask implements Runnable {

        private DownloadRequest req = null;

        public DownloadServiceTask() {

        }

        public DownloadServiceTask(DownloadRequest mReq) {
            req = mReq;
        }

        @Override
        public void run() {
            if (req == null) {
                req = getNextDownloadRequest();
            }
            if (req != null) {
                // An empty URL is reported with code 13 and is added to neither map.
                if (TextUtils.isEmpty(req.downloadUrl)) {
                    PubLog.error("DownloadManager.DownloadServiceTask, url is null");
                    mPubMgr.onDownloadFinish(13, req.downloadUrl, req.downloadPath);
                } else if (!mDownloadList.containsKey(req.downloadUrl)) {
                    DownloadInfo info = new DownloadInfo();
                    info.isNeedNotifyProcess = true;
                    info.downloadUrl = req.downloadUrl;
                    // Without an explicit path, the file goes into the pub folder, named by
                    // getCacheFileName.
                    info.filePath = TextUtils.isEmpty(req.downloadPath) ? (mPubMgr.getPubFolder() + getCacheFileName(req.downloadUrl)) : req.downloadPath;
                    info.isAddQueue = req.isAddQueue;
                    info.downloadToken = req.downloadToken;
                    // The entry is put before the worker is posted, so isDownloading already sees
                    // this URL the next time the queue is scanned.
                    mDownloadList.put(req.downloadUrl, info);
                    IDownloadTask task = new IDownloadTask(info.downloadUrl, info.filePath, info.downloadToken);
                    AsyncExecutor.getInstance().post(task);
                    PubLog.log("DownloadManager.DownloadServiceTask, request.isAddQueue=" + req.isAddQueue + " url = " + req.downloadUrl + ",path = " + info.filePath + ",sstmap = " + req.stamp);
                }
            }
        }
    }
}
