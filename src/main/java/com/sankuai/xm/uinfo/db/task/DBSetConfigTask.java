/*
 * Saves one config item and reports its keys and value with code 0. A null or empty key1 returns
 * without writing or notifying. A missing table skips the write but still sends the notification.
 */
package com.sankuai.xm.uinfo.db.task;

import android.text.TextUtils;

import com.sankuai.xm.uinfo.UConfigItem;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;

public class DBSetConfigTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private UConfigItem mItem = null;

    public DBSetConfigTask(UInfoMgr mgr, UConfigItem item) {
        mUInfoMgr = mgr;
        mItem = item;
    }

    @Override
    public void run() {
        if (null != mItem.key1) {
            if (TextUtils.isEmpty(mItem.key1)) {
                return;
            }
            if (DBService.getInstance().getUConfigTable() != null) {
                DBService.getInstance().getUConfigTable().addConfig(mItem);
            }
            mUInfoMgr.notifySetConfigRes(0, mItem.key1, mItem.key2, mItem.value);
        }
    }

}
