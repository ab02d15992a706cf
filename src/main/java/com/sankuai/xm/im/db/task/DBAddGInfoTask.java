/*
 * Stores a batch of group info items and keeps the group local-search table in step with them. For
 * each non-null item, status 3 removes the group from the search table. Otherwise, if the name
 * differs from the stored item, the pinyin form of the new name is queued, and all queued names go
 * to the search table in one updateBatch call. The group info table is written last, because the
 * name comparison must read the row that this write replaces.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.base.util.pinyin.PinyinUtils;
import com.sankuai.xm.im.GInfoItem;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加群名片线程任务
 *
 */
public class DBAddGInfoTask implements Runnable {

    private HashMap<Long, GInfoItem> mGInfos = null;

    public DBAddGInfoTask(HashMap<Long, GInfoItem> items) {
        // Shallow copy of the caller's map, so later changes to that map don't alter this batch;
        // items must be non-null.
        mGInfos = new HashMap<Long, GInfoItem>(items);
    }

    @Override
    public void run() {
        if (mGInfos == null) {
            IMLog.log("DBAddGInfoTask.run,mGInfos = null");
            return;
        }

        if (DBService.getInstance().getGInfoTable() == null) {
            IMLog.log("DBAddGInfoTask.run,GInfoTable = null");
            return;
        }

        DBService.GInfoLocalSearchTable tmp = DBService.getInstance().getGInfoLocalSearchTable();
        final HashMap<Long, String> vaildGinfos = new HashMap<Long, String>();
        if (tmp != null) {
            for (Map.Entry<Long, GInfoItem> item : mGInfos.entrySet()) {
                long gid = item.getKey().longValue();
                GInfoItem ginfo = item.getValue();
                if (ginfo != null) {
                    if (ginfo.status == 3) {
                        tmp.remove(gid);
                    } else {
                        // Must be read before addGInfos overwrites the row; in the reverse order
                        // the new name would be compared with itself and nothing would be queued.
                        GInfoItem old = DBService.getInstance().getGInfoTable().getGInfo(gid);
                        if (ginfo.isNameChange(old)) {
                            vaildGinfos.put(gid, PinyinUtils.getPinyinContent(ginfo.name));
                        }
                    }
                }
            }

            tmp.updateBatch(vaildGinfos);
        }

        // Every value is passed here, including null values and status-3 items, and this write
        // happens even when the search table is missing.
        DBService.getInstance().getGInfoTable().addGInfos(mGInfos.values());
    }

}
