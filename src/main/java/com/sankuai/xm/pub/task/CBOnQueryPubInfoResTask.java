/*
 * Packs a public-account info query result (code, account id, item) and passes it unchanged to the
 * SDK listener's onQueryPubInfoRes when run, so the callback can run on whichever thread executes
 * it.
 */
package com.sankuai.xm.pub.task;

import com.sankuai.xm.pub.PubInfoItem;
import com.sankuai.xm.pub.PubMgr;

public class CBOnQueryPubInfoResTask implements Runnable
{
    private PubMgr mPubMgr = null;
    private int mRes = 0;
    private long mPubId = 0;
    private PubInfoItem mItem = null;
    
    public CBOnQueryPubInfoResTask(PubMgr pubMgr, int res, long pubId, PubInfoItem item) {
        mPubMgr = pubMgr;
        mRes = res;
        mPubId = pubId;
        mItem = item;
    }
    @Override
    public void run() {
        mPubMgr.getSDK().getListener().onQueryPubInfoRes(mRes, mPubId, mItem);
    }
}
