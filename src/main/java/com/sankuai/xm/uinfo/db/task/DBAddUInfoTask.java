/*
 * Writes each user info item into the user info table and refreshes that item's local search entry
 * with the pinyin form of its nick. It then notifies the manager with the whole array. A null
 * array or a missing table means nothing is written and no notification is sent.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.base.util.pinyin.PinyinUtils;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoSDK;
import com.sankuai.xm.uinfo.db.DBService;

public class DBAddUInfoTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private UInfoSDK.UInfoItem[] mUInfos = null;

    public DBAddUInfoTask(UInfoMgr mgr, UInfoSDK.UInfoItem[] uinfos) {
        this.mUInfoMgr = mgr;
        this.mUInfos = uinfos;
    }

    @Override
    public void run() {
        if (this.mUInfos != null) {
            DBService.UInfoTable table = DBService.getInstance().getUInfoTable();
            if (null != table) {
                DBService.UInfoLocalSearchTable searchTable = DBService.getInstance().getUInfoSearchTable();
                for (int i = 0; i < mUInfos.length; i++) {
                    // Every element is passed to addUInfo, null ones included; only the search
                    // update checks for null.
                    table.addUInfo(mUInfos[i]);
                    if ((searchTable != null) && (mUInfos[i] != null)) {
                        searchTable.update(mUInfos[i].uid, PinyinUtils.getPinyinContent(mUInfos[i].nick));
                    }
                }
                // Sent once after all writes, with result code 0 and the original array.
                this.mUInfoMgr.notifyUpdateUInfo(0, this.mUInfos);
            }
        }
    }
}
