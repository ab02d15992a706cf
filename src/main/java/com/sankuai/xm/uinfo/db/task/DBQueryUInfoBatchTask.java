/*
 * Stores a batch of user info items: each one is written to the user info table, and its search
 * entry is refreshed with the pinyin of its nick. Unlike DBAddUInfoTask, it sends no notification
 * afterwards. A null array or missing table writes nothing.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.base.util.pinyin.PinyinUtils;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoSDK;
import com.sankuai.xm.uinfo.db.DBService;

public class DBQueryUInfoBatchTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private UInfoSDK.UInfoItem[] mUInfos = null;

    public DBQueryUInfoBatchTask(UInfoMgr mgr, UInfoSDK.UInfoItem[] uinfos) {
        mUInfoMgr = mgr;
        mUInfos = uinfos;
    }

    @Override
    public void run() {
        if (this.mUInfos != null) {
            DBService.UInfoTable table = DBService.getInstance().getUInfoTable();
            if (null != table) {
                DBService.UInfoLocalSearchTable searchTable = DBService.getInstance().getUInfoSearchTable();
                for (int i = 0; i < mUInfos.length; i++) {
                    table.addUInfo(mUInfos[i]);
                    if ((searchTable != null) && (mUInfos[i] != null)) {
                        // Search content here is only the nick's pinyin, with no passport part.
                        searchTable.update(mUInfos[i].uid, PinyinUtils.getPinyinContent(mUInfos[i].nick));
                    }
                }
            }
        }
    }
}
