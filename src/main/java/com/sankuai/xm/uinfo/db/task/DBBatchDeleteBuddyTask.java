/*
 * Removes a list of uids from the roster table in one deleteRosterItems call. A null or empty list
 * does nothing, and a missing table is logged. No manager notification is sent either way.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.ArrayList;

public class DBBatchDeleteBuddyTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private ArrayList<Long> mDels = null;

    public DBBatchDeleteBuddyTask(UInfoMgr mgr, ArrayList<Long> dels) {
        mUInfoMgr = mgr;
        mDels = dels;
    }

    @Override
    public void run() {
        if (mDels == null || mDels.isEmpty()) return;
        DBService.RosterTable table = DBService.getInstance().getRosterTable();
        if (table == null) {
            UInfoLog.error("DBBatchDeleteBuddyTask.run, table==null.");
        } else {
            table.deleteRosterItems(mDels);
        }
    }
}
