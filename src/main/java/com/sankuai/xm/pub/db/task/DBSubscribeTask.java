/*
 * Inserts a subscription row with only pubId and type set, as a Runnable for posting to a worker.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.pub.db.DBService;

public class DBSubscribeTask implements Runnable {

    private long mPubUid;
    private int mType;

    public DBSubscribeTask(long pubUid, int type) {
        mPubUid = pubUid;
        mType = type;
    }

    @Override
    public void run() {
        PubListItem item = new PubListItem();
        item.pubId = mPubUid;
        item.type = mType;
        // The row is inserted only when none exists for this pubUid, so running the task again
        // leaves an existing row, including its star mark, untouched; a null table getter makes it
        // a no-op.
        if (DBService.getInstance().getPubSubscribeTable() != null
            && DBService.getInstance().getPubSubscribeTable().getSubscribeItem(mPubUid) == null) {
            DBService.getInstance().getPubSubscribeTable().addSubscribe(item);
        }
    }
}
