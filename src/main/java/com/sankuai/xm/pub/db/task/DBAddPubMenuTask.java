/*
 * Saves a public account's menu JSON when the menu table exists. It then reports the menu to the
 * SDK listener, parsed by PubMsgHelper.parsePubMenuValue, with result code 0.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.db.DBService;

public class DBAddPubMenuTask implements Runnable {
    private PubMgr mPubMgr = null;
    private long mPubUid = 0L;
    private String mMenuJson = null;

    /**
     * 构造
     *
     * @param mgr      PubMgr对象
     * @param pubUid   公共号uid
     * @param menuJson 菜单
     */
    public DBAddPubMenuTask(PubMgr mgr, long pubUid, String menuJson) {
        mPubMgr = mgr;
        mPubUid = pubUid;
        mMenuJson = menuJson;
    }

    @Override
    public void run() {
        if (DBService.getInstance().getPubMenuTable() != null) {
            DBService.getInstance().getPubMenuTable().addMenu(mPubUid, mMenuJson);
        }

        // This callback also runs when the menu table is null and nothing was saved, so listeners
        // get code 0 either way.
        mPubMgr.getSDK().getListener()
                .onQueryPubMenuRes(0, mPubUid, PubMsgHelper.parsePubMenuValue(mMenuJson));
    }
}
