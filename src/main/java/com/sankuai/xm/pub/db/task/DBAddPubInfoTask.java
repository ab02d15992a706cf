/*
 * Stores one public-account info item and then brings the local search table in line with it.
 * Status 0 removes the pubId from the search table, and any other status updates its entry with
 * the pinyin content of the name. A null item does nothing.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.base.util.pinyin.PinyinUtils;
import com.sankuai.xm.pub.PubInfoItem;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.db.DBService;

public class DBAddPubInfoTask implements Runnable {

    private PubInfoItem mInfo = null;

    public DBAddPubInfoTask(PubInfoItem item) {
        mInfo = item;
    }

    public void run() {
        if (mInfo != null) {
            // A failed insert is only logged, so the search table below is still changed even when
            // the info row was not written.
            try {
                DBService.getInstance().getPubInfoTable().addPubInfo(mInfo);
            } catch (Exception e) {
                PubLog.error("DBAddPubInfoTask.run, ex=" + e.getMessage());
            }
            DBService.PubInfoLocalSearchTable table = DBService.getInstance().getPubInfoLocalSearchTable();
            if (table != null) {
                if (mInfo.status == 0) {
                    table.remove(mInfo.pubId);
                } else {
                    table.update(mInfo.pubId, PinyinUtils.getPinyinContent(mInfo.name));
                }
            }
        }
    }
}
