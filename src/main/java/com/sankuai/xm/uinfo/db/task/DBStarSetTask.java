/*
 * Adds or removes star entries for a list of uids, with setStar choosing which. Each StarItem
 * holds the uid and the nick looked up in the user info table. The nick is null when that table or
 * the row is missing. The manager is notified with the uids and the flag even when the list is
 * null or empty, or the star table is missing.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.StarItem;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoSDK;
import com.sankuai.xm.uinfo.db.DBService;

import java.util.ArrayList;

public class DBStarSetTask implements Runnable {
    private UInfoMgr mgr;
    private boolean setStar;
    private ArrayList<Long> uids;

    public DBStarSetTask(UInfoMgr mgr, boolean setStar, ArrayList<Long> uids) {
        this.mgr = mgr;
        this.setStar = setStar;
        this.uids = uids;
    }

    @Override
    public void run() {
        if (uids != null && !uids.isEmpty()) {
            final ArrayList<StarItem> starItems = new ArrayList<>();
            for (long uid : uids) {
                StarItem star = new StarItem();
                star.uid = uid;
                // Looked up per uid, one query for each entry.
                UInfoSDK.UInfoItem uinfo = DBService.getInstance().getUInfoTable() == null ? null
                        : DBService.getInstance().getUInfoTable().getUInfo(uid);
                star.nick = uinfo == null ? null : uinfo.nick;
                starItems.add(star);
            }

            if (DBService.getInstance().getStarTable() != null) {
                if (setStar) {
                    // The whole built list is added or deleted in a single call.
                    DBService.getInstance().getStarTable().addStars(starItems);
                } else {
                    DBService.getInstance().getStarTable().delStars(starItems);
                }
            }
        }
        if (mgr != null) {
            mgr.notifyStarSetRes(0, uids, setStar);
        }
    }
}
