/*
 * Singleton download strategy that allows two concurrent downloads; automatic download is off
 * until setAutoDownload turns it on. needDownload accepts a request with a URL and no message
 * info, or one with priority 2. Any other request also needs a message stamp in the future or
 * within seven days, plus its chat open. getNextDownloadItem sorts the list in place by priority,
 * then by older stamp, and returns the head.
 */
package com.sankuai.xm.pub.download2;

import android.text.TextUtils;

import com.sankuai.xm.pub.chat.ChatService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XGDownloadStrategy implements IDownloadStrategy {

    private static XGDownloadStrategy instance = new XGDownloadStrategy();

    /**
     * Static, so the flag is shared across the process; it defaults to false.
     */
    private static boolean isAutoDownload;

    public static XGDownloadStrategy getInstance() {
        return instance;
    }

    public void setAutoDownload(boolean downloadAutomatically) {
        isAutoDownload = downloadAutomatically;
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
    public boolean needDownload(DownloadRequest requestItem) {
        if (requestItem != null && !TextUtils.isEmpty(requestItem.downloadUrl)) {
            long curStamp = System.currentTimeMillis();
            if(requestItem.msgInfo == null) {
                return true;
            }
            // priority 2 downloads always; otherwise only recent messages of the current chat
            if(requestItem.priority == 2 || (curStamp <= requestItem.msgInfo.sstamp || ((curStamp - requestItem.msgInfo.sstamp) < (7 * 24 * 3600 * 1000)))) {
                // priority 2 passes again here, so only lower-priority requests need the chat to
                // be open.
                if(requestItem.priority == 2 || ChatService.getInstance().isInChat(requestItem.msgInfo.pubUid, requestItem.msgInfo.peerUid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public DownloadRequest getNextDownloadItem(List<DownloadRequest> downloadRequestList) {
        Collections.sort(downloadRequestList, new SortByTimestamp());
        return downloadRequestList.get(0);
    }

    class SortByTimestamp implements Comparator<DownloadRequest>  {
        /**
         * Higher priority comes first, then the smaller stamp. Example: equal priority with stamps
         * 200 and 100 gives res 100, which keeps the initial 1, so the right request sorts first.
         * A priority of 1 against 2 returns 1 immediately.
         */
        public int compare(DownloadRequest left, DownloadRequest right) {
            int retcompare = 1;
            long res = left.stamp - right.stamp;
            if(left.priority < right.priority) {
                return retcompare;
            } else if(left.priority > right.priority) {
                retcompare = -1;
            } else {
                if(res < 0) {
                    retcompare = -1;
                } else if(res == 0) {
                    retcompare = 0;
                }
            }
            return retcompare;
        }
    }
}
