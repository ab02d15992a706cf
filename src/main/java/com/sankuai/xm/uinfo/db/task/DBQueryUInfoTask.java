/*
 * Saves a uid-to-user-info map from a query, keeps the local search table in step, then notifies
 * the manager. Items with status 3 are removed from search. Other items get a new search entry
 * only when their nick differs from the stored copy, and all such entries are written in one
 * updateBatch call. Stored copies are read before addUInfos writes the new values, so each
 * comparison sees what was stored before this call.
 */
package com.sankuai.xm.uinfo.db.task;

import android.text.TextUtils;

import com.sankuai.xm.base.util.pinyin.PinyinUtils;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoSDK;
import com.sankuai.xm.uinfo.db.DBService;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBQueryUInfoTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private HashMap<Long, UInfoSDK.UInfoItem> mUInfos;
    private boolean mIsBatchCallback;

    public DBQueryUInfoTask(UInfoMgr mgr, HashMap<Long, UInfoSDK.UInfoItem> uinfos, boolean isBatchCallback) {
        mUInfoMgr = mgr;
        mUInfos = uinfos;
        mIsBatchCallback = isBatchCallback;
    }

    @Override
    public void run() {

        // A null map logs and returns without notifying the manager.
        if (null == mUInfos) {
            UInfoLog.log("DBQueryUInfoTask.run,uinfos = null");
            return;
        }
        DBService.UInfoTable table = DBService.getInstance().getUInfoTable();
        if (null == table) {
            UInfoLog.log("DBQueryUInfoTask.run,DBService.UInfoTable = null");
            return;
        }

        DBService.UInfoLocalSearchTable searchTable = DBService.getInstance().getUInfoSearchTable();
        if (searchTable != null) {
            // Holds only the entries whose nick changed, keyed by the map key.
            HashMap<Long, String> vaildUinfos = new HashMap<>();
            Iterator<Map.Entry<Long, UInfoSDK.UInfoItem>> it = mUInfos.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, UInfoSDK.UInfoItem> entry = it.next();
                // Search operations use the map key, while the stored-copy lookup below uses
                // uinfo.uid.
                long uid = entry.getKey();
                UInfoSDK.UInfoItem uinfo = entry.getValue();
                if (uinfo == null) {
                    continue;
                }
                // Entries with status 3 leave the search table but are still written to the user
                // info table below.
                if (uinfo.status == 3) {
                    searchTable.remove(uid);
                } else {
                    UInfoSDK.UInfoItem old = table.getUInfo(uinfo.uid);
                    // 节约性能 只在有变化的时候更新
                    if (uinfo.isNickChange(old)) {
                        // Search text is the pinyin nick, a space, then the passport part before
                        // the last "@", or the whole passport if it has none. For example,
                        // passport "ab@c" contributes "ab".
                        String s = TextUtils.isEmpty(uinfo.passport) ? "" :
                                !uinfo.passport.contains("@") ? uinfo.passport :
                                uinfo.passport.substring(0, uinfo.passport.lastIndexOf("@"));
                        String content = PinyinUtils.getPinyinContent(uinfo.nick) + " " + s;
                        vaildUinfos.put(uid, content);
                    }
                }
            }
            // Called even when no nick changed and the map is empty.
            searchTable.updateBatch(vaildUinfos);
        }

        // values() also includes any null values that the loop skipped.
        table.addUInfos(mUInfos.values());
        // Result code 0, the whole map and the batch-callback flag are passed through unchanged.
        mUInfoMgr.notifyQueryUInfo(0, mUInfos, mIsBatchCallback);

    }
}
