/*
 * Singleton download policy allowing two concurrent downloads, with auto-download switched through
 * setAutoDownload. A request passes the same URL, priority 2 and seven-day stamp tests, but a
 * category 2 message whose chat is not open is also held back unless its priority is 2; such skips
 * are logged. The next item comes from an in-place sort by priority, then stamp.
 */
package com.sankuai.xm.im.download2;

import android.text.TextUtils;

import com.sankuai.xm.im.chat.ChatService;
import com.sankuai.xm.im.util.IMLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XGDownloadStrategy implements IDownloadStrategy {
    private static XGDownloadStrategy instance = new XGDownloadStrategy();
    /**
     * Static, so one flag serves the whole class even though it is set through the instance; it
     * starts false.
     */
    private static boolean isAutoDownload;

    public static XGDownloadStrategy getInstance() {
        return instance;
    }

    public void setAutoDownload(boolean autoDownload) {
        isAutoDownload = autoDownload;
    }

    @Override
    public int getMaxConcurrentCount() {
        return 2;
    }

    @Override
    public boolean isAutoDownload() {
        return isAutoDownload;
    }

    @Override
    public boolean needDownload(DownloadRequest req) {
        boolean isNeedDownload = false;

        if (req == null || TextUtils.isEmpty(req.downloadUrl)) {
            return isNeedDownload;
        }

        if (req.msgInfo == null) {
            isNeedDownload = true;
            return isNeedDownload;
        }

        long now = System.currentTimeMillis();
        if (req.priority == 2 || now <= req.msgInfo.sstamp || now - req.msgInfo.sstamp < 604800000L) {
            // Example: a category 2 message at priority 1 whose chat is not open is logged and
            // skipped; opening that chat or raising the priority to 2 lets it through.
            if (req.msgInfo.category == 2 && !ChatService.getInstance().isInChat(req.msgInfo.slId, req.msgInfo.peerAppid, req.msgInfo.category)
                    && req.priority != 2) {
                IMLog.log("IMDownloadService.add, not wifi, gid=" + req.msgInfo.slId + ", msgid=" + req.msgInfo.msgId);
            } else {
                isNeedDownload = true;
            }
        }

        return isNeedDownload;
    }

    @Override
    public DownloadRequest getNextDownloadItem(List<DownloadRequest> downloadRequestList) {
        // Sorts the caller's list in place; the list must not be empty, or get(0) throws.
        Collections.sort(downloadRequestList, new SortByTimestamp());
        return downloadRequestList.get(0);
    }

    class SortByTimestamp implements Comparator<DownloadRequest> {
        @Override
        public int compare(DownloadRequest lhs, DownloadRequest rhs) {
            long diff = lhs.stamp - rhs.stamp;
            // Higher priority first, then the smaller stamp. Comparing the sign of diff avoids
            // truncating large gaps to int.
            return lhs.priority < rhs.priority ? 1 : lhs.priority > rhs.priority ? -1 : diff > 0 ? 1 : diff < 0 ? -1 : 0;
        }
    }
}
