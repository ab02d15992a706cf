/*
 * Replaces the stored list in the subscribe table with the given items, passing list type 1. It
 * then saves the version under sys_pub_list_version, so it shares the table with
 * DBQuerySubscribeListTask but uses a separate version key.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubSharedPreference;
import com.sankuai.xm.pub.db.DBService;

import java.util.ArrayList;

// 查询公共号列表返回后，数据入库
public class DBQuerySysPubListTask implements Runnable {

    private ArrayList<PubListItem> mSubList = null;
    private String mVersion = null;
    private PubMgr mMgr = null;

    public DBQuerySysPubListTask(PubMgr mgr, String ver, ArrayList<PubListItem> sublist) {
        mMgr = mgr;
        mVersion = ver;
        mSubList = sublist;
    }

    public void run() {
        // An exception in replaceList skips the version save and is only logged. A missing table
        // writes nothing at all.
        try {
            if (DBService.getInstance().getPubSubscribeTable() != null) {
                DBService.getInstance().getPubSubscribeTable().replaceList(mSubList, 1);
                PubSharedPreference.apply(PubSharedPreference.getInstance().putString("sys_pub_list_version", mVersion));
            }
        } catch (Exception e) {
            PubLog.log("DBQuerySysPubListTask.run, ex=" + e.getMessage());
        }
    }
}
