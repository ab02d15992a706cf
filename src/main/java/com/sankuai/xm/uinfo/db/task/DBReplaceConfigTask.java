/*
 * Replaces the stored config with the given list and reads the whole config table back. It then
 * notifies the manager with that result and records the version under "uconf_version". Every step
 * needs a non-null list and an available table; otherwise nothing happens.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.UConfigItem;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.USharedPreference;
import com.sankuai.xm.uinfo.db.DBService;

import java.util.ArrayList;

public class DBReplaceConfigTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private ArrayList<UConfigItem> mConfigs = null;
    private String mVersion = null;

    public DBReplaceConfigTask(UInfoMgr mgr, String version, ArrayList<UConfigItem> configs) {
        mUInfoMgr = mgr;
        mConfigs = configs;
        mVersion = version;
    }

    @Override
    public void run() {
        if (null != mConfigs) {
            if (DBService.getInstance().getUConfigTable() != null) {
                DBService.getInstance().getUConfigTable().replaceConfig(mConfigs);
                // The notification carries the table's contents after the replace, not the input
                // list.
                ArrayList<UConfigItem> cfigs = DBService.getInstance().getUConfigTable().getAllConfigs();
                mUInfoMgr.notifyQueryConfigRes(0, cfigs);
                // The version is saved only after the notification has been sent.
                USharedPreference.apply(USharedPreference.getInstance().putString("uconf_version", mVersion));
            }
        }
    }
}
