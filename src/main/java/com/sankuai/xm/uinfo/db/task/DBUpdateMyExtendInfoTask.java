/*
 * Writes the given extend info string as the current user's extend info, then notifies the manager
 * with the map and code 0. A null manager does nothing. A null string skips only the write.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;

import java.util.Map;

public class DBUpdateMyExtendInfoTask implements Runnable {
    private UInfoMgr mUInfoMgr;
    private String mExtendInfo;
    private Map<String, Object> mMap;

    public DBUpdateMyExtendInfoTask(UInfoMgr mgr, Map<String, Object> map, String extendInfo) {
        mUInfoMgr = mgr;
        mExtendInfo = extendInfo;
        mMap = map;

    }

    @Override
    public void run() {
        if (mUInfoMgr == null) {
            return;
        }
        if (mExtendInfo != null) {
            DBService.UInfoTable table = DBService.getInstance().getUInfoTable();
            if (table != null) {
                // The row to update is the one for the uid that getMyUid returns.
                table.updateExtendInfo(mUInfoMgr.getMyUid(), mExtendInfo);
            }
        }
        mUInfoMgr.notifyUpdateMyExtendInfo(0, mMap);
    }
}
