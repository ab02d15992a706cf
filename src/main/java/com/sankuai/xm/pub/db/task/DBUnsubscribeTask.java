/*
 * Removes the subscription for one public account uid through the subscribe table, and does
 * nothing when the table getter returns null.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.db.DBService;

public class DBUnsubscribeTask implements Runnable {

    private long mPubUid;

    public DBUnsubscribeTask(long pubUid) {
        mPubUid = pubUid;
    }

    @Override
    public void run() {
        if (DBService.getInstance().getPubSubscribeTable() != null) {
            DBService.getInstance().getPubSubscribeTable().unsubscribe(mPubUid);
        }
    }

}
