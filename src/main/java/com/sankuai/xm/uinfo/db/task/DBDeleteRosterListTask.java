/*
 * Clears the local buddy list through the roster table's cleanLocalBuddyList, and does nothing
 * when that table is unavailable.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.db.DBService;

public class DBDeleteRosterListTask implements Runnable {

    @Override
    public void run() {
        if (DBService.getInstance().getRosterTable() != null) {
            DBService.getInstance().getRosterTable().cleanLocalBuddyList();
        }
    }
}
