/*
 * Tracks outgoing pub messages until they are settled, resending them on timeout or after re-login
 * and reporting failures. Ordinary and KF sends live in one map and TT sends in another, both
 * keyed by message uuid. Each map is paired with a byte-bounded LRU cache of the bodies as first
 * sent. checkTimeOut and checkReLogin walk both maps. Each resend body is read back with the
 * current retry count written into it, and PubMgr.resendPubMsg sends it again. Failures drop the
 * entry and its body and post a status callback to PubWorker. Every public mutator except release
 * is synchronized on the helper.
 */
package com.sankuai.xm.pub;

import android.util.LruCache;

import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.pub.PPubSendMsgKFReq;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
import com.sankuai.xm.proto.pub.PPubSendTTReq;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSendInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBUpdateMsgTask;
import com.sankuai.xm.pub.task.CBOnSendMessageStatusTask;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PubSendHelper
{

    /**
     * The bound is in bytes, not entries, because RetryMsgCache.sizeOf counts body length, so each
     * cache holds at most 20480 bytes of bodies.
     */
    private static final int MAX_RETRY_MSG_SIZE = 20 * 1024;

    private PubMgr mPubMgr = null;

    /**
     * An entry stays from its add call until removeImSendInfo, a failure path or release drops it.
     */
    private ConcurrentHashMap<String, PubSendInfo> mPubSendInfoMap = new ConcurrentHashMap<String, PubSendInfo>();
    private ConcurrentHashMap<String, TTSendInfo> mTTSendInfoMap = new ConcurrentHashMap<String, TTSendInfo>();

    /**
     * Cached copies keep the retries byte they were first encoded with; the read methods below
     * write the current count into a fresh encoding.
     */
    private RetryMsgCache mRetryMsgCache = new RetryMsgCache(MAX_RETRY_MSG_SIZE);
    private RetryMsgCache mTTRetryMsgCache = new RetryMsgCache(MAX_RETRY_MSG_SIZE);

    public PubSendHelper(PubMgr mgr)
    {
        mPubMgr = mgr;
    }

    public void release()
    {
        mPubSendInfoMap.clear();
        mTTSendInfoMap.clear();
        mRetryMsgCache.evictAll();
        mTTRetryMsgCache.evictAll();
    }

    /**
     * A known uuid only gets a retries bump when ts is not older than lastTs, and its first cached
     * body is kept. For example, with lastTs 5000, ts 7000 gives retries 2 while ts 4000 changes
     * nothing.
     */
    public synchronized void addImSendInfo(String uuid, int msgtype, long ts, byte[] buf, int chatCategory)
    {
        if (mPubSendInfoMap.containsKey(uuid))
        {
            PubSendInfo sendInfo = mPubSendInfoMap.get(uuid);
            if (ts >= sendInfo.lastTs)
            {
                sendInfo.lastTs = ts;
                sendInfo.retries++;
            }
        }
        else
        {
            PubSendInfo sendInfo = new PubSendInfo();
            sendInfo.chatCategory = chatCategory;
            sendInfo.retries = 1;
            sendInfo.msgtype = msgtype;
            sendInfo.msgUuid = uuid;
            sendInfo.lastTs = ts;
            mPubSendInfoMap.put(uuid, sendInfo);
            // Caching a copy means later changes to the caller's buf do not alter what is resent.
            mRetryMsgCache.put(uuid, Arrays.copyOf(buf, buf.length));
        }
    }

    /**
     * An entry whose retries exceed 3 fails. Otherwise, once 10000 ms have passed since lastTs, it
     * is resent with retries plus one. Counting only the increments made here, an entry added at
     * t=0 is resent near 10 s, 20 s and 30 s (retries 2, 3, 4), and the next call fails it. TT
     * entries are then checked against the same now.
     */
    public synchronized void checkTimeOut()
    {
        boolean sendMsgFail = false;
        long now = System.currentTimeMillis();
        // Entries can be removed during this loop because ConcurrentHashMap iterators are weakly
        // consistent and never throw ConcurrentModificationException.
        for (Map.Entry<String, PubSendInfo> e: mPubSendInfoMap.entrySet())
        {
            PubSendInfo info = e.getValue();
            if (info.retries > 3)
            {
                sendMsgFail = true;
            }
            if (info.retries > 3)
            {
                // If the message is stored, it is marked with flag 2 and status 4, persisted
                // through PubWorker and pushed to the chat list before the failure callback.
                PubMsgInfo msginfo = DBService.getInstance().getMsgTable().getMsg(info.msgUuid);

                if (msginfo != null)
                {
                    msginfo.flag = 2;
                    msginfo.msgStatus = 4;

                    DBUpdateMsgTask dbTask = new DBUpdateMsgTask(msginfo);

                    PubWorker.getInstance().post(dbTask);

                    mPubMgr.updateChatListStatus(msginfo);
                }
                handleSendFailed(info);
            }
            else if (now >= info.lastTs + 10000L)
            {
                byte[] body = getMsgBodyFromCache(info.msgUuid);
                // With no body to resend, the message fails at once instead of waiting out its
                // remaining retries.
                if (body == null || body.length == 0)
                {
                    handleSendFailed(info);
                }
                else
                {
                    info.retries++;
                    info.lastTs = now;
                    mPubMgr.resendPubMsg(body);
                }
            }

        }
        checkTimeOut(now);
        // One fast ping is sent after the scan if at least one message ran out of retries, however
        // many did.
        if (sendMsgFail)
        {
            mPubMgr.getSDK().getLoginSDK().sendFastPing();
        }
    }

    /**
     * Reached from the synchronized check methods. It removes the entry and its cached body, logs
     * the uuid and posts a status callback with 4, 4 to PubWorker.
     */
    private void handleSendFailed(PubSendInfo info)
    {
        mPubSendInfoMap.remove(info.msgUuid);
        mRetryMsgCache.remove(info.msgUuid);
        LogRecordUtils.logEvent("sender", "cmid", info.msgUuid);

        CBOnSendMessageStatusTask cbTask = new CBOnSendMessageStatusTask(mPubMgr, info.msgUuid, 4, 4);
        PubWorker.getInstance().post(cbTask);
    }

    /**
     * After re-login every pending send restarts with retries 1 and lastTs now, so it gets three
     * more timed resends from checkTimeOut before it fails.
     */
    public synchronized void checkReLogin()
    {
        long now = System.currentTimeMillis();
        for(Map.Entry<String, PubSendInfo> e: mPubSendInfoMap.entrySet())
        {
            PubSendInfo info = e.getValue();
            byte[] msg = getMsgBodyFromCache(info.msgUuid);
            info.retries = 1;
            info.lastTs = now;
            if (msg == null || msg.length == 0)
            {
                handleSendFailed(info);
            }
            else
            {
                mPubMgr.resendPubMsg(msg);
            }
        }
        checkReLogin(now);
    }

    public synchronized void removeImSendInfo(String uuid)
    {
        if (mPubSendInfoMap.containsKey(uuid))
        {
            mPubSendInfoMap.remove(uuid);
            mRetryMsgCache.remove(uuid);
        }
        if (mTTSendInfoMap.containsKey(uuid))
        {
            mTTSendInfoMap.remove(uuid);
            mTTRetryMsgCache.remove(uuid);
        }
    }

    /**
     * Follows the same duplicate rule as addImSendInfo; sstamp is stored only so it can be handed
     * back in the failure callback.
     */
    public synchronized void addTTSendInfo(String uuid, int msgtype, long ts, long sstamp, byte[] buf)
    {
        if (mTTSendInfoMap.containsKey(uuid))
        {
            TTSendInfo sendInfo = mTTSendInfoMap.get(uuid);
            if (ts >= sendInfo.lastTs)
            {
                sendInfo.lastTs = ts;
                sendInfo.retries++;
            }
        }
        else
        {
            TTSendInfo sendInfo = new TTSendInfo();
            sendInfo.retries = 1;
            sendInfo.msgtype = msgtype;
            sendInfo.msgUuid = uuid;
            sendInfo.lastTs = ts;
            sendInfo.sstamp = sstamp;
            mTTSendInfoMap.put(uuid, sendInfo);
            mTTRetryMsgCache.put(uuid, Arrays.copyOf(buf, buf.length));
        }
    }

    private void checkTimeOut(long now)
    {
        for (Map.Entry<String, TTSendInfo> e : mTTSendInfoMap.entrySet())
        {
            TTSendInfo info = e.getValue();
            byte[] buf = getTTMsgBodyFromCache(info.msgUuid);
            // A TT send also fails when PubMgr reports a kick or logoff, or when its body is gone
            // from the cache, since TT bodies have no database fallback.
            if (info.retries > 3 || mPubMgr.isKickedOrLogOff() || buf == null)
            {
                mTTSendInfoMap.remove(e.getKey());
                mTTRetryMsgCache.remove(e.getKey());
                
                final String fuuid = info.msgUuid;
                final long fstamp = info.sstamp;

                // The listener gets 4 with the uuid and sstamp through PubWorker rather than being
                // called directly here.
                PubWorker.getInstance().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPubMgr.getSDK().getListener().onSendTTMsgRes(4, fuuid, fstamp);
                    }
                });
            }
            else if (now >= info.lastTs + 10000L)
            {
                info.retries++;
                info.lastTs = now;
                mPubMgr.resendPubMsg(buf);
            }
        }
    }

    private void checkReLogin(long now)
    {
        for(Map.Entry<String, TTSendInfo> e: mTTSendInfoMap.entrySet())
        {
            TTSendInfo info = e.getValue();
            byte[] buf = getTTMsgBodyFromCache(info.msgUuid);
            info.retries = 1;
            info.lastTs = now;
            if (buf == null || buf.length == 0)
            {
                mTTSendInfoMap.remove(info.msgUuid);
                mTTRetryMsgCache.remove(info.msgUuid);

                final String fuuid = info.msgUuid;
                final long fstamp = info.sstamp;

                PubWorker.getInstance().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPubMgr.getSDK().getListener().onSendTTMsgRes(4, fuuid, fstamp);
                    }
                });
            }
            else
            {
                mPubMgr.resendPubMsg(buf);
            }
        }
    }

    /**
     * Returns null for an untracked uuid. On a cache hit the body is decoded, given the current
     * retries (cast to byte) and re-encoded, using the KF request type when chatCategory is 1. On
     * a miss the request is rebuilt from the stored message and cached, so the database is read
     * again only after an eviction.
     */
    public byte[] getMsgBodyFromCache(String msgUuid)
    {
        byte[] body = null;
        PubSendInfo pubSendInfo = mPubSendInfoMap.get(msgUuid);

        if (pubSendInfo == null)
        {
            return null;
        }
        body = mRetryMsgCache.get(msgUuid);
        if (body == null)
        {
            if (DBService.getInstance().getMsgTable() != null)
            {
                PubMsgInfo info = DBService.getInstance().getMsgTable().getMsg(msgUuid);
                if (info != null)
                {
                    if (pubSendInfo.chatCategory == 1)
                    {
                        PPubSendMsgKFReq msg = PubMsgHelper.msgInfo2PPubKFSendInfo(info);
                        msg.setRetries((byte) pubSendInfo.retries);
                        body = msg.marshall();
                    }
                    else
                    {
                        PPubSendMsgReq msg = PubMsgHelper.msgInfo2PPubSendInfo(info);
                        msg.setRetries((byte)pubSendInfo.retries);
                        body = msg.marshall();
                    }
                }
            }
            if (body != null)
            {
                PubLog.log("PubSendHelper.getMsgBodyFromCache.updateCache, uuid=" + msgUuid);
                mRetryMsgCache.put(msgUuid, body);
            }
        }
        else
        {
            if (pubSendInfo.chatCategory == 1)
            {
                PPubSendMsgKFReq tmp = new PPubSendMsgKFReq();
                tmp.unmarshall(body);
                tmp.setRetries((byte) pubSendInfo.retries);
                body = tmp.marshall();
            }
            else
            {
                PPubSendMsgReq tmp = new PPubSendMsgReq();
                tmp.unmarshall(body);
                tmp.setRetries((byte) pubSendInfo.retries);
                body = tmp.marshall();
            }
        }

        return body;
    }

    /**
     * There is no rebuild path here, so an evicted TT body yields null, and the next checkTimeOut
     * then fails that send.
     */
    public byte[] getTTMsgBodyFromCache(String msgUuid)
    {
        byte[] bs = null;

        TTSendInfo ttSendInfo = mTTSendInfoMap.get(msgUuid);
        if (ttSendInfo == null)
        {
            return null;
        }

        byte[] body = mTTRetryMsgCache.get(msgUuid);
        if (body == null)
        {
            return null;
        }
        else
        {
            PPubSendTTReq tmp = new PPubSendTTReq();
            tmp.unmarshall(body);
            tmp.setRetries((byte) ttSendInfo.retries);
            bs = tmp.marshall();
        }

        return bs;
    }

    private class RetryMsgCache extends LruCache<String, byte[]>
    {

        public RetryMsgCache(int maxSize)
        {
            super(maxSize);
        }

        /**
         * Entries are weighed by byte length; LruCache trims right after a put, so a single body
         * over 20480 bytes is evicted at once and cannot be read back.
         */
        @Override
        protected int sizeOf(String key, byte[] value)
        {
            return value == null ? 0 : value.length;
        }
    }

    /**
     * One pending TT send; sstamp is not used for timing and only travels back to the listener.
     */
    public static class TTSendInfo
    {
        public int retries = 0;
        public int msgtype = 0;
        public long lastTs = 0;
        public long sstamp = 0;
        public String msgUuid = null;
    }
}
