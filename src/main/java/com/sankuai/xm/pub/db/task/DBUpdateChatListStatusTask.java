/*
 * Sets the status of one chat-list row, keyed by public uid and peer uid, and then runs an
 * optional callback; both are skipped when the stored row is newer than the message.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.data.PubChatListInfo;
import com.sankuai.xm.pub.db.DBService;

public class DBUpdateChatListStatusTask implements Runnable {

    private long mPubUid = 0;
    private long mPeerUid = 0;
    private int mStatus = 0;
    private long mMsgStamp = 0;
    private Runnable mRunnable = null;

    public DBUpdateChatListStatusTask(long pubUid, long peerUid, int status, long msgStamp, Runnable update) {
        mPubUid = pubUid;
        mPeerUid = peerUid;
        mStatus = status;
        mMsgStamp = msgStamp;
        mRunnable = update;
    }

    @Override
    public void run() {

        if (DBService.getInstance().getChatListTable() != null) {
            PubChatListInfo chatListInfo = DBService.getInstance().getChatListTable().getChatList(mPubUid, mPeerUid);
            // The status is applied only if the row's sstamp is not later than mMsgStamp, so a
            // late status for an older message cannot overwrite a row that has moved on. Example:
            // row sstamp 500 with msgStamp 400 is skipped, and msgStamp 500 updates. When no row
            // exists, updateStatus is still called.
            if (chatListInfo == null || chatListInfo.sstamp <= mMsgStamp) {
                DBService.getInstance().getChatListTable().updateStatus(mPubUid, mPeerUid, mStatus);
                // The callback runs only after an update, on the same thread as run().
                if (mRunnable != null) {
                    mRunnable.run();
                }
            }
        }
    }

}
