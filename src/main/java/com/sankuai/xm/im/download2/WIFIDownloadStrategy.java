/*
 * Singleton download policy allowing three concurrent downloads, with auto-download always on. A
 * request qualifies when it has a URL and either has no message info, has priority 2, or has a
 * message stamp no older than seven days. The next item comes from sorting the whole list in place
 * with SortByPriority and taking its head.
 */
package com.sankuai.xm.im.download2;

import android.text.TextUtils;

import com.sankuai.xm.im.chat.ChatService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WIFIDownloadStrategy implements IDownloadStrategy {
    private static WIFIDownloadStrategy instance = new WIFIDownloadStrategy();

    public static WIFIDownloadStrategy getInstance() {
        return instance;
    }

    @Override
    public int getMaxConcurrentCount() {
        return 3;
    }

    @Override
    public boolean isAutoDownload() {
        return true;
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
        // 604800000 ms is seven days. For example, a message stamped eight days ago is skipped at
        // priority 1 but downloaded at priority 2.
        if (req.priority == 2 || now <= req.msgInfo.sstamp || now - req.msgInfo.sstamp < 604800000L) {
            isNeedDownload = true;
        }

        return isNeedDownload;
    }

    @Override
    public DownloadRequest getNextDownloadItem(List<DownloadRequest> downloadRequestList) {
        // Sorts the caller's list in place; the list must not be empty, or get(0) throws
        // IndexOutOfBoundsException.
        Collections.sort(downloadRequestList, new SortByPriority());
        return downloadRequestList.get(0);
    }

    /**
     * Orders higher priority first, then a request whose chat is open, then the older stamp. A
     * request without message info counts as not having an open chat.
     */
    class SortByPriority implements Comparator<DownloadRequest> {
        @Override
        public int compare(DownloadRequest lhs, DownloadRequest rhs) {
            boolean isReceiverInChatL = false;
            boolean isReceiverInChatR = false;

            if (lhs.msgInfo != null) {
                // Category 2 is passed to isInChat as a boolean flag.
                isReceiverInChatL = ChatService.getInstance().isInChat(lhs.msgInfo.slId, lhs.msgInfo.peerAppid, lhs.msgInfo.category == 2);
            }
            if (rhs.msgInfo != null) {
                isReceiverInChatR = ChatService.getInstance().isInChat(rhs.msgInfo.slId, rhs.msgInfo.peerAppid, rhs.msgInfo.category == 2);
            }
            // The sign of diff is compared instead of casting it to int, so large stamp gaps are
            // not truncated.
            long diff = lhs.stamp - rhs.stamp;
            // Example: priorities 2 and 1 give -1, so lhs sorts ahead; at equal priorities with
            // neither chat open, stamps 50 and 80 also give -1.
            return lhs.priority < rhs.priority ? 1 : lhs.priority > rhs.priority ? -1 :
                    isReceiverInChatL && !isReceiverInChatR ? -1 :
                            !isReceiverInChatL && isReceiverInChatR ? 1 :
                                    diff > 0 ? 1 : diff < 0 ? -1 : 0;
        }
    }
}
