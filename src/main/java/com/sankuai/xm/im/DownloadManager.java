package com.sankuai.xm.im;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.io.File;

/**
 * The chat kit's attachment downloads, through the IM client: the folders the SDK keeps each
 * kind in (2 voice, 3 video, 4 image, 8 file), and a download of a message's file to a path.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public String getDir(int type) {
        return IMClient.getInstance().getDirectory(type);
    }

    public String getDownloadDir(int type) {
        return getDir(type);
    }

    /** Where the SDK keeps the file of the url a message (msgId) brought. */
    public File getLocalFile(long msgId, String url) {
        return IMClient.getInstance().getDownloadFile(4, url);
    }

    /** Downloads the message's url to path now; the IM client's download listeners hear how it goes. */
    public void download(IMMessage message, String url, String path, int priority) {
        IMClient.getInstance().download(message, url, path, priority);
    }

    public void startDownload(IMMessage message, String url, String path, int priority) {
        download(message, url, path, priority);
    }

    /**
     * Sets the kept status of the chat's message msgId (11: read, as a tap on its link marks it);
     * callback (may be null) hears whether it was there.
     */
    public void updateMessageStatus(long msgId, int status, com.sankuai.xm.im.session.SessionId sessionId, IMCallback<Boolean> callback) {
        com.sankuai.xm.im.db.DBService.MsgTable table = com.sankuai.xm.im.db.DBService.getInstance().getMsgTable();
        boolean found = false;
        if (table != null && sessionId != null) {
            for (com.sankuai.xm.im.data.MsgInfo info : table.loadMsgs(sessionId.getPeerAppId(), sessionId.getChatId(), 0)) {
                if (info.msgId == msgId) {
                    info.msgStatus = status;
                    table.addMsg(info);
                    found = true;
                    break;
                }
            }
        }
        if (callback != null) {
            callback.onResult(found);
        }
    }
}
