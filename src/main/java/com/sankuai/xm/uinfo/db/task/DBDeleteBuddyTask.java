/*
 * Removes one uid from the roster table, then notifies the manager with code 0 and runs the
 * optional callback. A uid of 0 skips everything. A missing table skips only the delete, while the
 * notification and callback still happen.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;

public class DBDeleteBuddyTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private long mUid;
    private Runnable mRunnable;

    public DBDeleteBuddyTask(UInfoMgr mgr, long uid, Runnable runnable) {
        this.mUInfoMgr = mgr;
        this.mUid = uid;
        this.mRunnable = runnable;
    }

    @Override
    public void run() {
        if (mUid != 0) {
            DBService.RosterTable table = DBService.getInstance().getRosterTable();
            if (table != null) {
                table.deleteRosterItem(mUid);
            }
            mUInfoMgr.notifyDeleteBuddy(0, mUid);
            if (mRunnable != null) {
                mRunnable.run();
            }
        }
    }
}
