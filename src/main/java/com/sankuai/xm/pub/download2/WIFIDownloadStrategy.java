/*
 * Singleton download strategy that allows three concurrent downloads and always downloads
 * automatically. needDownload accepts any request that has a URL when it carries no message info,
 * has priority 2, or has a message stamp in the future or within the last seven days.
 * getNextDownloadItem sorts the caller's list in place with SortByPriority and returns its head,
 * so the list must not be empty.
 */
package com.sankuai.xm.pub.download2;

import android.text.TextUtils;

import com.sankuai.xm.pub.chat.ChatService;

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
    public boolean needDownload(DownloadRequest requestItem) {
        if (requestItem != null && !TextUtils.isEmpty(requestItem.downloadUrl)) {
            // The window 7*24*3600*1000 is 604800000 ms, which fits in int. The subtraction is
            // done in long because curStamp is long.
            long curStamp = System.currentTimeMillis();
            if(requestItem.msgInfo == null) {
                return true;
            }
            // priority 2 downloads always; otherwise only messages within the last 7 days
            if(requestItem.priority == 2 || (curStamp <= requestItem.msgInfo.sstamp || ((curStamp - requestItem.msgInfo.sstamp) < (7 * 24 * 3600 * 1000)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DownloadRequest getNextDownloadItem(List<DownloadRequest> downloadRequestList) {
        // The caller's list is reordered in place, not copied.
        Collections.sort(downloadRequestList, new SortByPriority());
        return downloadRequestList.get(0);
    }

    /**
     * Order: higher priority first, then a request in the open chat (one without message info
     * counts as not in the open chat), then the older stamp.
     */
    class SortByPriority implements Comparator<DownloadRequest>  {
        /**
         * isInChat is called on each comparison, so the order reflects the open chat at sort time.
         */
        public int compare(DownloadRequest left, DownloadRequest right) {
            boolean isLeftInChat = false;
            boolean isRightInChat = false;
            if(left.msgInfo != null) {
                isLeftInChat = ChatService.getInstance().isInChat(left.msgInfo.pubUid, left.msgInfo.peerUid);
            }
            if(right.msgInfo != null) {
                isRightInChat = ChatService.getInstance().isInChat(right.msgInfo.pubUid, right.msgInfo.peerUid);
            }
            long res = left.stamp - right.stamp;
            if(left.priority < right.priority) {
                return 1;
            } else if(left.priority > right.priority) {
                return -1;
            } else if(isLeftInChat == true && isRightInChat == false) {
                return -1;
            } else if(isLeftInChat == false && isRightInChat == true) {
                return 1;
            } else { //priority is equal
                // The sign of the long difference is returned instead of casting it to int, so
                // large stamp gaps cannot flip the order. Example: stamps 100 and 300 give -200,
                // returning -1, so the older request comes first.
                if(res > 0) {
                    return 1;
                } else if(res < 0) {
                    return -1;
                }
                return 0;
            }
        }
    }
}
