/*
 * Stores the current user's info in the local database, refreshes its search entry, then runs an
 * optional follow-up. run writes the UInfoItem to the info table, updates the local search table
 * with the pinyin form of the nick under the same uid, and calls the given Runnable last.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.base.util.pinyin.PinyinUtils;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoSDK;
import com.sankuai.xm.uinfo.db.DBService;

public class DBUpdateMyInfoTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private UInfoSDK.UInfoItem mUInfo = null;
    private Runnable mRunnable;

    public DBUpdateMyInfoTask(UInfoMgr uInfoMgr, UInfoSDK.UInfoItem uInfo, Runnable runnable) {
        this.mUInfoMgr = uInfoMgr;
        this.mUInfo = uInfo;
        this.mRunnable = runnable;
    }

    @Override
    public void run() {
        if (mUInfo != null) {
            DBService.UInfoTable uTable = DBService.getInstance().getUInfoTable();
            if (uTable != null) {
                uTable.addUInfo(mUInfo);

                DBService.UInfoLocalSearchTable uInfoLocalSearchTable = DBService.getInstance().getUInfoSearchTable();
                if (uInfoLocalSearchTable != null) {
                    uInfoLocalSearchTable.update(mUInfo.uid,PinyinUtils.getPinyinContent(mUInfo.nick));
                }

                // The follow-up runs only when the info table was present, so it never runs after
                // a skipped write.
                if (mRunnable != null) {
                    mRunnable.run();
                }
            }
        }
    }
}
