/*
 * Removes the config entry identified by key1 and key2, then reports result code 0 with both keys.
 * The removal happens only when key1 is non-empty and the config table is available.
 */
package com.sankuai.xm.uinfo.db.task;

import android.text.TextUtils;

import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;

public class DBDeleteConfigTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private String mKey1;
    private String mKey2;

    public DBDeleteConfigTask(UInfoMgr mgr, String key1, String key2) {
        mUInfoMgr = mgr;
        mKey1 = key1;
        mKey2 = key2;
    }

    @Override
    public void run() {
        if (mUInfoMgr != null) {
            if (!TextUtils.isEmpty(mKey1)) {
                if (DBService.getInstance().getUConfigTable() != null) {
                    DBService.getInstance().getUConfigTable().removeConfig(mKey1, mKey2);
                }
            }
        }
        // Sent whether or not anything was removed, with the keys as given.
        mUInfoMgr.notifyDeleteConfigRes(0, mKey1, mKey2);
    }

}
