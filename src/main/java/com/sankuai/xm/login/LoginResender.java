/*
 * Keeps copies of sent packets keyed by sequence number and re-sends them on the login link each
 * time resend runs, until their retry count or age limit runs out. Callers drop entries with
 * removeItem or clear.
 */
package com.sankuai.xm.login;

import android.util.SparseArray;

import com.sankuai.xm.protobase.ProtoLog;

public class LoginResender {
    private class ResendItem {
        public int seq = 0;
        public long stamp = 0;
        public byte[] buffer = null;
        public int max_retry = 0;
        public int retry = 0;
        public int expire = 0;
    };

    private LoginMgr mMgr = null;
    /**
     * Keyed by seq, so adding an existing seq replaces the earlier item and starts its retry count
     * from 0 again.
     */
    private SparseArray<ResendItem> mResendItems = new SparseArray<>();

    public LoginResender(LoginMgr mgr) {
        mMgr = mgr;
    }

    /**
     * Copies the first len bytes, so later changes to buf do not alter what is resent; buf must
     * hold at least len bytes. expire is in milliseconds from now.
     */
    public void addItem(int seq, byte[] buf, int len, int max_retry, int expire) {
        ResendItem item = new ResendItem();
        item.seq = seq;
        item.stamp = System.currentTimeMillis();
        item.buffer = new byte[len];
        System.arraycopy(buf, 0, item.buffer, 0, len);
        item.max_retry = max_retry;
        item.expire = expire;
        mResendItems.put(item.seq, item);
    }

    public void removeItem(int seq) {
        mResendItems.remove(seq);
    }

    /**
     * With more than 100 pending items, all are dropped and nothing is sent. Otherwise an item is
     * sent while retry < max_retry and now < stamp+expire. For example, stamp 1000, expire 5000
     * and max_retry 2 gives at most two sends, both before 6000. Spent or expired items stay
     * stored until removed.
     */
    public void resend() {
        long now = System.currentTimeMillis();
        if (mResendItems.size() > 100) {
            ProtoLog.error("LoginResender.resend, items>100, something wrong.");
            mResendItems.clear();
            return;
        }

        for (int i=0; i<mResendItems.size(); i++) {
            ResendItem item = mResendItems.valueAt(i);
            if (item == null || item.buffer == null || item.buffer.length == 0) {
                continue;
            }
            if (item.retry >= item.max_retry) {
                continue;
            }
            if (item.stamp+item.expire <= now) {
                ProtoLog.error("LoginResender.resend, expired item="+item.seq);
                continue;
            }
            mMgr.getLoginLink().send(item.buffer);
            item.retry++;
        }
    }

    public void clear() {
        mResendItems.clear();
    }
}
