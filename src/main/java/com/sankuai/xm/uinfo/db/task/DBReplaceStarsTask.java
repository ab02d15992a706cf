/*
 * Replaces all star entries with the given list, then notifies the manager with the same list and
 * code 0. The notification is sent even when the star table is unavailable, and the list is passed
 * on as given, even when null.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.StarItem;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;

import java.util.ArrayList;

public class DBReplaceStarsTask implements Runnable {
    UInfoMgr mgr;
    ArrayList<StarItem> starItems;
    public DBReplaceStarsTask(UInfoMgr mgr, ArrayList<StarItem> starItems) {
        this.mgr = mgr;
        this.starItems = starItems;
    }

    @Override
    public void run() {
        if (DBService.getInstance().getStarTable() != null) {
            DBService.getInstance().getStarTable().replaceAllStars(starItems);
        }
        if (mgr != null) {
            mgr.notifyQueryStarList(0, starItems);
        }
    }
}
