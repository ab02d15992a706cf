/*
 * Keeps a process-wide queue of message downloads and chooses which one to run next on its own
 * handler thread. Callers enqueue through add or addInBubble, which dedupe by message id. They
 * report outcomes through onDownloadRes, which either bumps an entry's retry count or removes it,
 * then calls start again. start only acts when the queue is non-empty: with no network it ages
 * every entry once a minute, otherwise it creates the handler thread if needed and posts a
 * DownloadTask that picks the top entry by SortByPriority. The open chat (mCurUid) lifts that
 * conversation's entries in the ordering, and the thread is stopped whenever the queue empties.
 */
package com.sankuai.xm.im.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.protobase.ProtoLPWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMDownloadService {
    private static volatile IMDownloadService sInstance = null;
    private HandlerThread mThread = null;
    private Looper mLooper = null;
    private Handler mHandler = null;
    /**
     * Copy-on-write, so iterators are snapshots and the remove loops below can delete from the
     * list mid-iteration without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<DownloadInfo> mDownloadList = new CopyOnWriteArrayList();
    /**
     * Peer or group id of the open chat, or 0 when none; read by add and by the comparator.
     */
    private long mCurUid = 0;
    private boolean mIsGroup = false;
    private boolean mIsDownloading = false;
    private long mLastDownloadStamp = 0L;
    /**
     * True until init builds the handler thread and again after stop, so start knows to rebuild
     * it.
     */
    private boolean mStop = true;
    private long mLastSleepTs = 0L; //休眠时间戳
    /**
     * 0 means no network; add logs any value other than 1 as not wifi when filtering group
     * messages.
     */
    private int mNetType = 0;
    /**
     * An entry leaves the queue once retries exceeds this; e.g. a new entry at 0 is removed on its
     * fourth increment (4 > 3).
     */
    private final static int MAX_RETRIES = 3;

    /**
     * Double-checked locking on the volatile field, so only one instance is built even under
     * concurrent first calls.
     */
    public static IMDownloadService getInstance() {
        if (sInstance == null) {
            synchronized (IMDownloadService.class) {
                if (sInstance == null) {
                    sInstance = new IMDownloadService();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stops the thread and empties the queue before dropping the singleton, so the next
     * getInstance starts with fresh state.
     */
    public static void releaseInstance() {
        if (sInstance != null) {
            synchronized (IMDownloadService.class) {
                if (sInstance != null) {
                    sInstance.release();
                    sInstance = null;
                }
            }
        }
    }

    public IMDownloadService() {
        IMLog.log("IMDownloadService.constrution");
    }

    public synchronized void release() {
        IMLog.log("IMDownloadService.release.");
        stop();
        mDownloadList.clear();
    }

    public synchronized long getCurLogId() {
        return mCurUid;
    }

    public synchronized void setNetType(int val) {
        mNetType = val;
    }

    //是否正在下载
    public boolean isDownloading() {
        boolean ret;
        long now = System.currentTimeMillis();
        if (!mIsDownloading) {
            ret = false; //第一次都要下载
        } else if (mLastDownloadStamp != 0L && now - mLastDownloadStamp >= 180 * 1000) {
            ret = false; //超过3分钟了，下载没返回
        } else {
            ret = true; //否则算在下载中
        }
        return ret;
    }

    //重置状态
    public void resetIsDownload() {
        mIsDownloading = false;
        mLastDownloadStamp = 0L;
    }

    //开始下载
    public synchronized void start() {
        if (mDownloadList.isEmpty()) return;

        long now = System.currentTimeMillis();
        if (mNetType == 0) { //0.无网
            //1分钟执行休眠1次
            if (mLastSleepTs == 0 || now - mLastSleepTs > 60 * 1000) {
                // Throttles the offline path: within 60,000 ms of the last pass nothing happens,
                // so repeated start calls neither age entries nor pile up delayed re-checks.
                mLastSleepTs = now;

                //休眠并刷新
                onNetNone();

                //1分钟后执行检测下载
                ProtoLPWorker.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        IMDownloadService.getInstance().start();
                    }
                }, 60 * 1000);
            }
        } else { //有网
            // Clearing the stamp makes the next offline call age entries immediately instead of
            // waiting a minute.
            mLastSleepTs = 0L;
            //第一次启动
            if (mStop) {
                init();
            }
            IMLog.log("IMDownloadService.start, isDownloading=" + mIsDownloading + ", now=" + System.currentTimeMillis() + ", downloadTs=" + mLastDownloadStamp);
            if (!isDownloading()) {
                mHandler.post(new DownloadTask());
            }
        }
    }

    //停止下载
    public synchronized void stop() {
        // Nothing to stop before init has run.
        if (mLooper == null || mThread == null || mHandler == null) return;
        mLooper.quit();
        // Waits at most 100 × 20 ms = 2 s for the thread to end after its looper quits; this
        // object's monitor stays held meanwhile, so other synchronized calls block.
        for (int i = 0; i < 100; i++) {
            if (!mThread.isAlive()) {
                IMLog.log("IMDownloadService.stop, stopped at i=" + i);
                break;
            }
            sleep(20); //睡眠20ms
        }
        // Set even if the thread is still alive after 2 s, so the next start creates a new thread.
        mStop = true;
        IMLog.log("IMDownloadService.stop");
    }

    public synchronized void add(int type, MsgInfo msgInfo) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.type = type;
        // A clone of the message is queued, not the caller's object.
        downloadInfo.msgInfo = msgInfo.clone();

        long now = System.currentTimeMillis();
        // Non-real-time entries are skipped when sstamp is 259,200,000 ms (3 days) or more in the
        // past; a stamp in the future passes, and the constant fits in int.
        if (type != DownloadInfo.TYPE_REAL_TIME) { //实时下载不判断
            //3天内消息只下载
            if (now > msgInfo.sstamp && now - msgInfo.sstamp >= 3 * 24 * 60 * 60 * 1000 /*3天*/) {
                return;
            }
        }

        // Group messages (category 2) that aren't real-time are queued only on net type 1 or when
        // their group is the open chat; e.g. slId 42 with mCurUid 42 passes on any network.
        if (msgInfo.category == 2 && mNetType != 1 && msgInfo.slId != mCurUid && type != DownloadInfo.TYPE_REAL_TIME) {
            IMLog.log("IMDownloadService.add, not wifi, gid=" + msgInfo.slId + ", msgid=" + msgInfo.msgId);
            return; //如果是群聊，wifi或在对应窗口下载
        }

        add(downloadInfo);
    }

    public synchronized void addInBubble(int type, MsgInfo msgInfo) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.type = type;
        downloadInfo.msgInfo = msgInfo.clone();
        addInBubble(downloadInfo);
    }


    /**
     * Dedupes by msgId: a repeat counts as another attempt and takes the new type, and the passed
     * object is discarded; only new ids are appended, with retries 0.
     */
    public synchronized void add(DownloadInfo downloadInfo) {
        boolean find = false;
        for (int i = 0; i < mDownloadList.size(); i++) {
            DownloadInfo tmp = mDownloadList.get(i);
            if (downloadInfo.msgInfo.msgId == tmp.msgInfo.msgId) {
                tmp.retries++; //相同的更新下重试次数
                tmp.type = downloadInfo.type; //赋值类型
                find = true;
                break;
            }
        }
        if (!find) {
            mDownloadList.add(downloadInfo);
        }
    }

    /**
     * Like add, but a repeat only updates the type without counting a retry.
     */
    public synchronized void addInBubble(DownloadInfo downloadInfo) {
        boolean find = false;
        for (int i = 0; i < mDownloadList.size(); i++) {
            DownloadInfo tmp = mDownloadList.get(i);
            if (downloadInfo.msgInfo.msgId == tmp.msgInfo.msgId) {
                tmp.type = downloadInfo.type; //赋值类型
                find = true;
                break;
            }
        }
        if (!find) {
            mDownloadList.add(downloadInfo);
        }
    }

    /**
     * Removes every entry with this id, calling onDownloadSuccess first when downSuc, and stops
     * the thread once the queue is empty.
     */
    public synchronized void remove(long id, boolean downSuc) {
        Iterator<DownloadInfo> iterator = mDownloadList.iterator();
        while (iterator.hasNext()) {
            DownloadInfo tmp = iterator.next();
            if (id == tmp.msgInfo.msgId) {
                if (downSuc) {
                    onDownloadSuccess(tmp);
                }
                mDownloadList.remove(tmp);
            }
        }
        if (mDownloadList.isEmpty()) {
            stop();
        }
    }

    /**
     * Drops entries for the id without the success callback or any retry accounting.
     */
    public synchronized void removeErrorInfo(long id) {
        IMLog.log("IMDownloadService.removeErrorInfo, vid=" + id);
        Iterator<DownloadInfo> iterator = mDownloadList.iterator();
        while (iterator.hasNext()) {
            DownloadInfo tmp = iterator.next();
            if (id == tmp.msgInfo.msgId) {
                mDownloadList.remove(tmp);
            }
        }

        if (mDownloadList.isEmpty()) {
            stop();
        }
    }

    //更新重试次数
    public synchronized void updateRetries(long id) {
        Iterator<DownloadInfo> iterator = mDownloadList.iterator();
        while (iterator.hasNext()) {
            DownloadInfo tmp = iterator.next();
            if (tmp.msgInfo.msgId == id) {
                tmp.retries++;
                if (tmp.retries > MAX_RETRIES) {
                    onDownloadTimeOut(tmp);
                    mDownloadList.remove(tmp);
                    if (mDownloadList.isEmpty()) {
                        stop();
                    }
                }
                break;
            }
        }
    }

    /**
     * The open chat's id drives both the group check in add and the comparator's same-conversation
     * preference; start runs so the queue is re-evaluated for it.
     */
    public synchronized void onJoinChat(long uid, long groupId, boolean isGroup) {
        if (isGroup) {
            mCurUid = groupId;
        } else {
            mCurUid = uid;
        }
        mIsGroup = isGroup;
        start();
    }

    /**
     * Clears mCurUid only if it still names the chat being left, so a late leave for an older chat
     * doesn't undo a newer join.
     */
    public synchronized void onLeaveChat(long uid, long groupId, boolean isGroup) {
        if (isGroup) {
            if (mCurUid == groupId) mCurUid = 0;
        } else {
            if (mCurUid == uid) mCurUid = 0;
        }
        mIsGroup = false;
    }

    public synchronized void onDownloadRes(int res, long msgid) {
        try {
            IMLog.log("IMDownloadService.onDownloadRes, res=" + res + ", msgid=" + msgid);
            // Result 14 counts as success; any other value is a failed attempt.
            if (res != 14) { //失败
                updateRetries(msgid);
            } else { //成功
                remove(msgid, true);
            }
            // Reset in both cases so the following start is not blocked by isDownloading.
            resetIsDownload();
        } catch (Exception e) {
            IMLog.error("IMDownloadService.onDownloadRes, ex=" + e.toString());
        }
        // Outside the try, so the queue keeps moving even after an exception.
        if (!mDownloadList.isEmpty()) start();
    }

    /**
     * Each offline pass counts as an attempt for every entry; those past MAX_RETRIES time out and
     * are removed.
     */
    private synchronized void onNetNone() { //置空
        Iterator<DownloadInfo> iterator = mDownloadList.iterator();
        while (iterator.hasNext()) {
            DownloadInfo tmp = iterator.next();
            tmp.retries++;
            if (tmp.retries > MAX_RETRIES) {
                onDownloadTimeOut(tmp);
                mDownloadList.remove(tmp);
            }
        }
        if (mDownloadList.isEmpty()) {
            stop();
        }
    }

    private synchronized void onDownloadTimeOut(DownloadInfo downloadInfo) {
        //失败了
    }

    private synchronized void onDownloadSuccess(DownloadInfo downloadInfo) {
        //成功
    }

    /**
     * getLooper blocks until the new thread has prepared its looper, so the Handler can be built
     * right after start.
     */
    private synchronized void init() {
        mThread = new HandlerThread("IMDownloadService");
        mThread.start();
        mLooper = mThread.getLooper();
        mHandler = new Handler(mLooper);
        mStop = false;
    }

    private synchronized void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ignored) {

        }
    }

    /**
     * 1.优先级 2.时间戳
     */
    private synchronized DownloadInfo getDownload() {
        DownloadInfo info = null;
        if (mDownloadList == null || mDownloadList.isEmpty()) {
            return info;
        }

        // Sorting a copy leaves the queue's order untouched; the chosen entry stays queued until
        // remove or a retry limit takes it out.
        List<DownloadInfo> srcList = new ArrayList<>(mDownloadList);
        Collections.sort(srcList, new SortByPriority());
        info = srcList.get(0);
        return info;
    }

    /**
     * Runs on the handler thread and asks getDownload for the top entry.
     */
    class DownloadTask implements Runnable {

        @Override
        public void run() {
            getDownload();
        }
    }

    //优先级降序
    class SortByPriority implements Comparator<DownloadInfo> {
        /**
         * Orders by type descending (3 before 2 before 1), then entries whose slId is mCurUid,
         * then fewer retries, then earlier sstamp; the group and one-to-one branches apply the
         * same steps. E.g. same type, A in the open chat with 2 retries, B elsewhere with 0: A
         * comes first.
         */
        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            int ret = 0;
            // Only the sign of the long difference is used, which avoids an int cast that could
            // flip it for far-apart stamps.
            long value = lhs.msgInfo.sstamp - rhs.msgInfo.sstamp;
            if (lhs.type > rhs.type) {
                ret = -1;
            } else if (lhs.type < rhs.type) {
                ret = 1;
            } else {
                if (!mIsGroup) { //非群聊
                    //2.1 优先联系人下载
                    if (lhs.msgInfo.slId == mCurUid && rhs.msgInfo.slId != mCurUid) {
                        ret = -1;
                    } else if (lhs.msgInfo.slId != mCurUid && rhs.msgInfo.slId == mCurUid) {
                        ret = 1;
                    } else {
                        //2.2 次数优先
                        if (lhs.retries < rhs.retries) {
                            ret = -1;
                        } else if (lhs.retries > rhs.retries) {
                            ret = 1;
                        } else {
                            //3 时间优先
                            if (value > 0) {
                                ret = 1;
                            } else if (value < 0) {
                                ret = -1;
                            } else {
                                ret = 0;
                            }
                        }
                    }
                } else {  //群聊
                    //2.1 优先群组下载
                    if (lhs.msgInfo.slId == mCurUid && rhs.msgInfo.slId != mCurUid) {
                        ret = -1;
                    } else if (lhs.msgInfo.slId != mCurUid && rhs.msgInfo.slId == mCurUid) {
                        ret = 1;
                    } else {
                        //2.2 次数优先
                        if (lhs.retries < rhs.retries) {
                            ret = -1;
                        } else if (lhs.retries > rhs.retries) {
                            ret = 1;
                        } else {
                            //3 时间优先
                            if (value > 0) {
                                ret = 1;
                            } else if (value < 0) {
                                ret = -1;
                            } else {
                                ret = 0;
                            }
                        }
                    }
                }
            }
            return ret;
        }
    }

    //类型降序，时间升序
    class SortByTimestamp implements Comparator<DownloadInfo> {
        /**
         * Type descending, then earlier sstamp first; unlike SortByPriority it ignores the open
         * chat and retries. E.g. two type-1 entries stamped 1000 and 500: the 500 one sorts first.
         */
        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            int ret = 0;
            long value = lhs.msgInfo.sstamp - rhs.msgInfo.sstamp;
            if (lhs.type > rhs.type) {
                ret = -1;
            } else if (lhs.type < rhs.type) {
                ret = 1;
            } else {
                //时间优先
                if (value > 0) {
                    ret = 1;
                } else if (value < 0) {
                    ret = -1;
                } else {
                    ret = 0;
                }
            }
            return ret;
        }
    }
}
