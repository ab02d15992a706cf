/*
 * Replaces the stored list in the subscribe table with the given items, passing list type 2. It
 * then saves the given version in shared preferences under subscribe_list_version.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubSharedPreference;
import com.sankuai.xm.pub.db.DBService;

import java.util.ArrayList;

// 查询已关注公共号列表返回后，数据入库
public class DBQuerySubscribeListTask implements Runnable {

    private ArrayList<PubListItem> mSubList = null;
    private String mVersion = null;
    private PubMgr mMgr = null;

    /**
     * 构造
     *
     * @param mgr    PubMgr实例
     * @param ver    版本号
     * @param sublist 公共号列表
     */
    public DBQuerySubscribeListTask(PubMgr mgr, String ver, ArrayList<PubListItem> sublist) {
        mMgr = mgr;
        mVersion = ver;
        mSubList = sublist;
    }

    @Override
    public void run() {
        // If replaceList throws, the version is not saved, so the recorded version never moves
        // ahead of the data; the error is only logged.
        try {
            // With no subscribe table, neither the list nor the version is written.
            if (DBService.getInstance().getPubSubscribeTable() != null) {
                DBService.getInstance().getPubSubscribeTable().replaceList(mSubList, 2);
                PubSharedPreference.apply(PubSharedPreference.getInstance().putString("subscribe_list_version", mVersion));
            }
        } catch (Exception e) {
            PubLog.log("DBQuerySubscribeListTask.run, ex=" + e.getMessage());
        }
    }
}
