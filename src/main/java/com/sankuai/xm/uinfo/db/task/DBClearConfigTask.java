/*
 * Empties the config table and records the given version string under "uconf_version" in shared
 * preferences. Both steps happen only when the table is available, so the version is not recorded
 * if the table is missing.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.USharedPreference;
import com.sankuai.xm.uinfo.db.DBService;
import com.sankuai.xm.uinfo.util.UInfoLog;

public class DBClearConfigTask implements Runnable {
    private String mVersion = null;

    public DBClearConfigTask(String version) {
        mVersion = version;
    }

    @Override
    public void run() {
        UInfoLog.log("DBClearConfigTask.run");

        if (DBService.getInstance().getUConfigTable() != null) {
            DBService.getInstance().getUConfigTable().removeAllConfig();
            USharedPreference.apply(USharedPreference.getInstance().putString("uconf_version", mVersion));
        }
    }
}
