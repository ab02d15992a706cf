/*
 * Queues download requests by URL, moves them into an active map when a worker task picks them,
 * and hands the transfer to IDownloadTask on the async executor. Status and progress updates
 * change the active entry; when a download finishes or is cancelled it is reported to IMMgr and
 * removed, and start() picks the next request. A strategy chosen by network type decides whether a
 * request is accepted, which one runs next and how many run at once. Both maps are static, and
 * setMgr must be called before start or addRequest, which read mIMMgr.
 */
package com.sankuai.xm.im.download2;

import android.text.TextUtils;

import com.sankuai.xm.base.util.HashUtils;
import com.sankuai.xm.base.util.Utils;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.login.util.FileUtils;
import com.sankuai.xm.protobase.ProtoLPWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    /**
     * Each no-network sweep adds one retry to every waiting request; at the third sweep the
     * request is reported failed and dropped.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Sixty seconds, used both as the minimum gap between no-network sweeps and as the delay
     * before start() is tried again.
     */
    private static final int NET_NONE_TIMER_INTERVAL = 60000;
    /**
     * Set by setMgr. hasDownloadPermission treats paths inside this folder as writable even before
     * they exist.
     */
    private static String APP_STORAGE_DIR;

    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DownloadManager sInstance = null;

    /**
     * 下载请求列表
     */
    private static ConcurrentHashMap<String, DownloadRequest> mDownloadRequestList = new ConcurrentHashMap<>();

    /**
     * 正在下载的列表
     */
    private static final ConcurrentHashMap<String, DownloadInfo> mDownloadList
            = new ConcurrentHashMap<>();

    private IMMgr mIMMgr = null;
    /**
     * Time of the last no-network sweep; 0 means the network was available at the last start()
     * call.
     */
    private long mLastSleepTs = 0L;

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
     * Clears both static maps before dropping the singleton; the next getInstance makes a new one
     * whose manager is null until setMgr runs.
     */
    public static void releaseInstance() {
        if (null != sInstance) {
            synchronized (DownloadManager.class) {
                if (null != sInstance) {
                    sInstance.release();
                    sInstance = null;
                }
            }
        }
    }

    public void release() {
        IMLog.log("IMDownloadService.release.");
        mDownloadRequestList.clear();
        mDownloadList.clear();
    }

    public void setMgr(IMMgr mgr) {
        mIMMgr = mgr;
        if (mgr != null) {
            APP_STORAGE_DIR = FileUtils.getDefaultStorageDir(mgr.getSDK().getContext());
        }
    }

    /**
     * 启动下载
     */
    public void start() {
        if (mDownloadRequestList.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Net type 0 is handled as no network. After a sweep at time t, calls before t plus 60 s
        // skip the sweep and do not post another retry.
        if (mIMMgr.getNetType() == 0) {
            // 网络不可用的情况
            if (mLastSleepTs == 0 || now - mLastSleepTs > NET_NONE_TIMER_INTERVAL) {
                mLastSleepTs = now;
                onNetNone();
                // 延时后重新尝试启动下载
                ProtoLPWorker.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager.getInstance().start();
                    }
                }, NET_NONE_TIMER_INTERVAL);
            }
        } else {
            // Reset so that the next outage sweeps at once.
            mLastSleepTs = 0;
            // At most one worker task is posted per call, so each call starts at most one
            // download; each finish or cancel calls start() again.
            if (!isMaxCount()) {
                ProtoLPWorker.getInstance().post(new DownloadServiceTask());
            }
        }
    }

    /**
     * 添加下载项
     *
     * @param request
     */
    public synchronized void addRequest(DownloadRequest request) {
        if (request != null) {
            // A request that is not queued skips the strategy check and the queue and is run
            // directly by a worker task.
            if (!request.isAddQueue) {
                // 不入队列的请求直接下载
                DownloadServiceTask task = new DownloadServiceTask(request);
                AsyncExecutor.getInstance().post(task);
                IMLog.log("DownloadManager.addRequest, request.isAddQueue="
                        + request.isAddQueue + " url = " + request.downloadUrl + "sstmap = "+request.stamp);
            } else {
                // The strategy for the current network may reject the request, which is then
                // dropped without a report. Adding does not call start().
                if (getStrategy(mIMMgr.getNetType()).needDownload(request)) {
                    add(request);
                }
            }
        }
    }

    /**
     * 删除下载项
     *
     * @param url
     */
    public synchronized void removeRequest(String url,boolean isAddQueue) {
        mDownloadList.remove(url);
        // Requests that were not queued never entered the waiting map, so only the active entry is
        // removed for them.
        if (isAddQueue) {
            mDownloadRequestList.remove(url);
        }
    }

    /**
     * 取消下载项
     *
     * @param url
     */
    public synchronized void cancelRequest(String url) {
        // An active download is only flagged, and the transfer has to poll checkDownloadIsCancel.
        // A waiting one is removed and reported as cancelled at once. An unknown URL does nothing.
        if (mDownloadList.containsKey(url)) {
            DownloadInfo info = mDownloadList.get(url);
            info.isCancel = true;
        } else if (mDownloadRequestList.containsKey(url)) {
            String path = mDownloadRequestList.get(url).downloadPath;
            removeRequest(url,true);
            onDownloadCancel(url, path);
        }
    }

    /**
     * @param url
     */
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
     * 更新下载状态
     */
    public void updateDownloadStatus(String key, int status) {
        // Status 3 and 4 equal STATUS_FINISHED and STATUS_CANCEL_BY_APP; either one reports the
        // result and then removes the URL from both maps. Unknown keys are ignored.
        synchronized (mDownloadList) {
            if (mDownloadList.containsKey(key)) {
                DownloadInfo info = mDownloadList.get(key);
                info.status = status;
                if (info.status == 3 || info.status == 4) {
                    onDownloadFinished(info.status, info.filePath, info.downloadUrl);
                    removeRequest(info.downloadUrl,info.isAddQueue);
                }
            }
        }
    }

    /**
     * 更新下载进度
     */
    public void updateDownloadProgress(String key, int schedule) {
        synchronized (mDownloadList) {
            if (mDownloadList.containsKey(key)) {
                DownloadInfo info = mDownloadList.get(key);
                info.schedule = schedule;
                onDownloadProgress(key, schedule);
            }
        }
    }

    /**
     * The listener takes the progress first and the URL second.
     */
    public void onDownloadProgress(String url, int schedule) {
        mIMMgr.getSDK().getListener().onDownloadProgress(schedule, url);
    }

    /**
     * Chooses the code sent to IMMgr: 15 for an app cancel, otherwise 14 if the file exists and 13
     * if it does not. For example, status 3 with a missing file gives 13. It then restarts the
     * queue if requests are waiting.
     */
    public void onDownloadFinished(int status, String filePath, String url) {
        File file = new File(filePath);
        if (status == DownloadConst.DownloadStatus.STATUS_CANCEL_BY_APP) {
            // 应用取消，为了上报状态
            mIMMgr.onDownloadFinish(15, url, filePath);
        } else if (file.exists()) {
            mIMMgr.onDownloadFinish(14, url, filePath);
        } else {
            mIMMgr.onDownloadFinish(13, url, filePath);
        }
        if (!mDownloadRequestList.isEmpty()) {
            start();
        }
    }

    public void onDownloadCancel(String url, String filePath) {
        // 应用取消，为了上报状态
        mIMMgr.onDownloadFinish(15, url, filePath);
        if (!mDownloadRequestList.isEmpty()) {
            start();
        }
    }

    public boolean isKickedOrLogOff() {
        return mIMMgr.isKickedOrLogOff();
    }

    /**
     * 是否有下载权限
     *
     * @param downloadDir
     * @return true:有；false:无
     */
    public boolean hasDownloadPermission(String downloadDir) {
        // An empty path returns false. An existing directory depends on whether it can be written.
        // A missing path inside the app storage folder returns true. Any other path falls back to
        // the runtime storage permission check.
        if (!TextUtils.isEmpty(downloadDir)) {
            File dir = new File(downloadDir);
            if (dir.exists()) {
                return dir.canWrite();
            } else {
                if (downloadDir.contains(APP_STORAGE_DIR)) {
                    return true;
                }
            }
            return Utils.checkSelfStoragePermission(mIMMgr.getSDK().getContext());
        }
        return false;
    }


    /**
     * A second request for a queued URL does not add an entry. It copies only priority, message
     * and stamp onto the queued one, which keeps its retries, token, path and queue flag.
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

    private IDownloadStrategy getStrategy(int netType) {
        // 暂时根据网络状态的不同使用不同的策略类
        switch (netType) {
            case -1:
            case 2:
            case 3:
            case 4:
                return XGDownloadStrategy.getInstance();
            default:
                return WIFIDownloadStrategy.getInstance();
        }
    }

    private String getCacheFileName(String url) {
        // Uses the MD5 of the URL, or the URL's hashCode as a decimal string if the MD5 comes back
        // empty.
        String fileName = HashUtils.MD5(url);
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(url.hashCode());
        }
        return fileName;
    }

    private void onNetNone() {
        // ConcurrentHashMap iterators allow removal during the loop. Active downloads are skipped,
        // and an exception on one entry is logged without stopping the sweep.
        Iterator<Map.Entry<String, DownloadRequest>> it = mDownloadRequestList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, DownloadRequest> tmp = it.next();
            if (!isDownloading(tmp.getKey())) {
                DownloadRequest tmpR = tmp.getValue();
                tmpR.retries++;
                if (tmpR.retries >= MAX_RETRIES) {
                    try {
                        IMLog.log("DownloadManager.onNetNone, msgid="
                                + (tmpR.msgInfo == null ? null : tmpR.msgInfo.msgUuid) + ", url = " + tmp.getKey());
                        onDownloadTimeOut(tmp.getValue());
                        mDownloadRequestList.remove(tmp.getKey());
                    } catch (Exception ex) {
                        IMLog.error("IMDownloadService.onNetNone, exception=" + ex.getMessage());
                    }
                }
            }
        }
    }

    private void onDownloadTimeOut(DownloadRequest request) {
        if (request != null && !TextUtils.isEmpty(request.downloadUrl)) {
            // Reported with code 13 and no file path; requests without a URL are not reported.
            mIMMgr.onDownloadFinish(13, request.downloadUrl, null);
        }
    }

    /**
     * 获取按照策略下载中的某一项
     */
    private DownloadRequest getNextDownloadRequest() {
        // Gathers waiting requests whose URL is not already active, because running requests stay
        // in the waiting map, and lets the current strategy choose one. Returns null when nothing
        // qualifies.
        DownloadRequest request = null;
        if (mDownloadRequestList == null || mDownloadRequestList.isEmpty()) {
            return null;
        }
        List<DownloadRequest> downloadInfos = new ArrayList<DownloadRequest>();
        for (Map.Entry<String, DownloadRequest> item : mDownloadRequestList.entrySet()) {
            DownloadRequest tmp = item.getValue();
            if (tmp != null && !TextUtils.isEmpty(item.getKey()) && !isDownloading(item.getKey())) {
                downloadInfos.add(tmp);
            }
        }
        if (downloadInfos.isEmpty()) {
            return null;
        }

        request = getStrategy(mIMMgr.getNetType()).getNextDownloadItem(downloadInfos);
        return request;
    }

    private boolean isDownloading(String url) {
        boolean ret = false;
        if (TextUtils.isEmpty(url)) {
            ret = false;
        } else {
            if (mDownloadList.containsKey(url)) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Counts entries in STATUS_START or STATUS_PROGRESS and compares the count with the strategy's
     * limit. For example, with a limit of 2 and two running, this returns true and start() posts
     * nothing.
     */
    private boolean isMaxCount() {
        int count = 0;
        for (Map.Entry<String, DownloadInfo> item : mDownloadList.entrySet()) {
            DownloadInfo req = item.getValue();
            // Downloads in STATUS_START and STATUS_PROGRESS count toward the limit.
            if (req.status == DownloadConst.DownloadStatus.STATUS_START
                    || req.status == DownloadConst.DownloadStatus.STATUS_PROGRESS) {
                count += 1;
            }
        }
        return count >= getStrategy(mIMMgr.getNetType()).getMaxConcurrentCount();
    }

    /**
     * Built with a request, it runs that request; built without one, it picks the next waiting
     * request when it runs.
     */
    public class DownloadServiceTask implements Runnable {

        private DownloadRequest req;

        public DownloadServiceTask() {
        }

        public DownloadServiceTask(DownloadRequest request) {
            req = request;
        }

        @Override
        public void run() {
            if (req == null) {
                req = getNextDownloadRequest();
            }
            if (req != null) {
                // 检查URL的合法性
                if (TextUtils.isEmpty(req.downloadUrl)) {
                    IMLog.error("DownloadManager.DownloadServiceTask, url is null");
                    // A request without a URL is reported as failed with code 13 and does not
                    // enter the active map.
                    mIMMgr.onDownloadFinish(13, req.downloadUrl, req.downloadPath);
                } else {
                    if (!mDownloadList.containsKey(req.downloadUrl)) {
                        DownloadInfo info = new DownloadInfo();
                        info.isNeedNotifyProcess = true;
                        info.downloadUrl = req.downloadUrl;
                        // Without a target path the file goes to the IM folder under a name made
                        // from the URL.
                        info.filePath = TextUtils.isEmpty(req.downloadPath) ? (mIMMgr.getIMFolder() + getCacheFileName(req.downloadUrl))
                                : req.downloadPath;
                        info.downloadToken = req.downloadToken;
                        info.isAddQueue = req.isAddQueue;
                        // Another task may add the same URL between the check and this line; the
                        // one that loses returns so that only one transfer starts.
                        if (mDownloadList.putIfAbsent(req.downloadUrl, info) != null) {
                            return;
                        }
                        AsyncExecutor.getInstance().post(
                                new IDownloadTask(info.downloadUrl, info.filePath, info.downloadToken));
                        IMLog.log("DownloadManager.DownloadServiceTask, request.isAddQueue="
                                + req.isAddQueue + " url = " + req.downloadUrl + ",path = " + info.filePath+",sstmap = "+req.stamp);
                    }
                }
            }
        }
    }
}
