/*
 * Sets or clears the star mark on an existing subscription row, as a Runnable that the caller
 * posts to whatever thread does the database work.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.pub.db.DBService;

public class DBStarSysPubTask implements Runnable {

    private long mPubUid = 0;
    private boolean mStar;

    public DBStarSysPubTask(long pubUid, boolean star) {
        mPubUid = pubUid;
        mStar = star;
    }

    @Override
    public void run() {

        if (DBService.getInstance().getPubSubscribeTable() == null) {
            return;
        }

        PubListItem item = DBService.getInstance().getPubSubscribeTable().getSubscribeItem(mPubUid);
        // Only existing subscriptions are starred; an unknown pubUid is ignored and no row is
        // created.
        if (item == null) {
            return;
        }

        // star is stored as an int (true gives 1, false gives 0), and the whole item read above is
        // written back through addSubscribe, so its other fields keep their stored values.
        item.star = mStar ? 1 : 0;
        DBService.getInstance().getPubSubscribeTable().addSubscribe(item);
    }
}
