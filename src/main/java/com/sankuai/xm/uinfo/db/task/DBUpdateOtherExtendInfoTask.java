/*
 * Writes the extend info of other users into the local info table and reports it through UInfoMgr.
 * run looks up each uid's JSON object in items, stores that object's string form for the uid, and
 * collects the same pairs in extendInfos. It then hands the map to notifyQueryCompanyUInfo with
 * code 0 and the batch flag given at construction.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 存更新其他用户的扩展信息
 *
 */

public class DBUpdateOtherExtendInfoTask implements Runnable{

    /**
     * Filled only during run. A uid gets no entry if it has no JSON object, is 0 or below, or if
     * there is no table.
     */
    private HashMap<Long,String> extendInfos = new HashMap<>();
    private UInfoMgr mUInfoMgr;
    private List<Long> uids;
    private JSONObjectWrapper items;
    private boolean mIsBatchQueryCallBack;

    public DBUpdateOtherExtendInfoTask(UInfoMgr mUInfoMgr, List<Long> uids, JSONObjectWrapper items, boolean isBatchQueryCallBack) {
        this.mUInfoMgr = mUInfoMgr;
        this.uids = uids;
        this.items = items;
        this.mIsBatchQueryCallBack = isBatchQueryCallBack;
    }

    @Override
    public void run() {

        if (uids != null && uids.size() > 0) {
            DBService.UInfoTable uTable = DBService.getInstance().getUInfoTable();
            try {
                for (int i = 0;i < uids.size();i++) {
                    UInfoLog.log("DBUpdateOtherExtendInfoTask.run, items=" + items);

                    long uid = uids.get(i);
                    if (items.getJsonObject(String.valueOf(uid)) != null) {
                        String mExtendInfo = items.getJsonObject(String.valueOf(uid)).toString();
                        UInfoLog.log("DBUpdateOtherExtendInfoTask.run, mExtendInfo=" + mExtendInfo);
                        if (uTable != null && uid > 0) {
                            uTable.updateOtherExtendInfo(uid, mExtendInfo);
                            extendInfos.put(uid,mExtendInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached on every path, so the callback fires with code 0 even when uids is null or empty
        // and the map is empty.
        if (null != mUInfoMgr) {
            mUInfoMgr.notifyQueryCompanyUInfo(0, extendInfos, mIsBatchQueryCallBack);
        }
    }
}
