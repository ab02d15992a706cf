/*
 * Adds one roster entry carrying only a uid and status, then runs the optional callback on the
 * same thread. A uid of 0 skips everything, including the callback. A missing roster table is
 * logged and also skips the callback.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.RosterItem;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;
import com.sankuai.xm.uinfo.util.UInfoLog;

public class DBAddBuddyTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private long mUid;
    private RosterItem.RosterStatus mStatus;
    private Runnable mRunnable;

    public DBAddBuddyTask(UInfoMgr mgr, long uid, RosterItem.RosterStatus status, Runnable runnable) {
        this.mUInfoMgr = mgr;
        this.mUid = uid;
        this.mStatus = status;
        this.mRunnable = runnable;
    }

    @Override
    public void run() {
        if (mUid != 0) {
            DBService.RosterTable table = DBService.getInstance().getRosterTable();
            if (table == null) {
                UInfoLog.error("DBAddBuddyTask.run, table==null.");
            } else {
                // Only uid and status are filled in; every other RosterItem field keeps its
                // default.
                RosterItem item = new RosterItem();
                item.uid = mUid;
                item.status = mStatus;
                table.addRosterItem(item);
                if (mRunnable != null) {
                    // Runs synchronously right after the write, so the callback sees the new row.
                    mRunnable.run();
                }
            }
        }
    }
}
