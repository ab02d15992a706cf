/*
 * Fetches a user's public-account message history from the server page by page and hands the
 * decoded messages to the sync helper. run posts a JSON query built from the constructor fields
 * and reads the "res" array of Base64 history records. parseSyncMsgs turns each record's message
 * buffers into PubMsgInfo lists. When the reply names a next offset, the same instance stores it
 * in mOffset and reposts itself, so mOffset and mRetries carry over between pages.
 */
package com.sankuai.xm.pub.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.proto.msgbox.PMsgHistoryRes;
import com.sankuai.xm.proto.pub.PPubSendMsgKFReq;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.http.HttpConst;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncPubMsgTask implements Runnable {

    private PubMgr mPubMgr = null;
    private long mUid = 0L;
    private short mAppid = 0;
    private int mDeviceType = 0;
    private int mOrder = 0;
    private int mOffset = 0;
    private int mLimit = 0;
    private String mCookie = null;
    private int mRetries = 0;
    /**
     * Backoff delays in milliseconds, indexed by the retry count through getRetryDelay.
     */
    private int[] retry_times = {1000, 3000, 5000};

    public SyncPubMsgTask(PubMgr pubMgr, long uid, short appid, int devicetype,
                          int order, int offset, int limit, String cookie) {
        mPubMgr = pubMgr;
        mUid = uid;
        mAppid = appid;
        mDeviceType = devicetype;
        mOrder = order;
        mOffset = offset;
        mLimit = limit;
        mCookie = cookie;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public void run() {
        // mOffset is read at call time, so a repost after a page picks up the offset stored from
        // the previous reply.
        getSyncMsgs(mUid, mAppid, mDeviceType, mOrder, mOffset, mLimit);
    }

    private void getSyncMsgs(long uid, short appid, int devicetype, int order, int offset, int limit) {
        final String url = HttpConst.getUrl(mPubMgr.getSDK().getLoginSDK().getUseTestEnv(), 7);

        try {
            JSONObject json = new JSONObject();

            json.put("u", uid);
            json.put("ai", appid);
            json.put("dt", devicetype);
            json.put("od", order);
            json.put("os", offset);
            json.put("lm", limit);
            json.put("svid", 410);        // svid

            PubLog.log("SyncPubMsgTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            HttpRequest.keepAlive(true);

            String result = HttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", devicetype)
                    .send(json.toString())
                    .body();

            if (result != null) {
                PubLog.log("SyncPubMsgTask.run, result=" + result);

                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                final int rescode = jwrap.getInt("rescode");

                if (rescode == 0) {
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
                    JSONArray jsonRes = dataObj.getJsonArray("res");

                    // An empty or missing "res" array ends the sync here, even if the reply also
                    // carries a next value.
                    if (jsonRes != null && jsonRes.length() != 0) {

                        for (int i = 0; i < jsonRes.length(); i++) {
                            String data = jsonRes.getString(i);
                            // Each array entry is a Base64 string holding one marshalled history
                            // response, which may pack several messages.
                            byte[] buf = Base64.decode(data, Base64.DEFAULT);
                            PMsgHistoryRes proto = new PMsgHistoryRes();
                            proto.unmarshall(buf);
                            byte[][] msgs = proto.getMsgs();
                            // Each record's messages are delivered as their own batch, so
                            // onSyncMsg can run once per array entry.
                            parseSyncMsgs(msgs);
                        }

                        int next = dataObj.getInt("next");

                        // A next of zero or less marks the last page. Otherwise the task reposts
                        // itself to fetch from that offset with the same order and limit.
                        if (next > 0) {
                            PubLog.log("SyncPubMsgTask.run, next > 0, next=" + next);
                            mOffset = next;
                            AsyncExecutor.getInstance().postDelay(this, 2000);      // 2s
                        }
                    }
                }
            } else {
                // A null body or a network error is retried, at most 3 times. mRetries is kept
                // across pages, so the limit covers the whole sync. A nonzero rescode or another
                // exception ends the sync with no retry.
                if (mRetries < 3) {
                    AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
                    mRetries++;
                }
            }

        } catch (HttpRequest.HttpRequestException e) {
            PubLog.error("SyncPubMsgTask.run, e=" + e.getMessage());
            if (mRetries < 3) {
                AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
                mRetries++;
            }
        } catch (Exception e) {
            PubLog.error("SyncPubMsgTask.run, e=" + e.getMessage());
        }
    }

    /**
     * Decodes raw message buffers and keeps those with one of two known uri values, tagging each
     * with flag 0xfff. A non-empty result goes to the sync helper, and a null array does nothing.
     */
    private void parseSyncMsgs(byte[][] msgs) {
        if (msgs != null) {
            ArrayList<PubMsgInfo> pubMsgList = new ArrayList<>();

            for (int i = 0; i < msgs.length; i++) {
                byte[] msgBuf = msgs[i];

                if (msgBuf == null || msgBuf.length == 0) {
                    PubLog.error("SyncPubMsgTask.parseSyncMsgs, some thing wrong in server");
                } else {
                    // ByteBuffer reads big-endian, so the header is a 4-byte length, a 4-byte uri
                    // and a 2-byte appid. Reading the header leaves msgBuf unchanged, and msgBuf
                    // is then unmarshalled whole.
                    ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
                    protoBuf.getInt();      // 包长度len
                    int uri = protoBuf.getInt();
                    short appid = protoBuf.getShort();

                    switch (uri) {
                        case 26869761:
                            PPubSendMsgReq pubmsg = new PPubSendMsgReq();
                            pubmsg.unmarshall(msgBuf);
                            // The appid comes from the message header, not from the task's own
                            // mAppid.
                            PubMsgInfo msgInfo = PubMsgHelper.protoMsgInfo(pubmsg, appid, mUid);
                            msgInfo.flag = 0xfff;
                            pubMsgList.add(msgInfo);
                            break;
                        case 26869777:
                            PPubSendMsgKFReq msgKF = new PPubSendMsgKFReq();
                            msgKF.unmarshall(msgBuf);
                            PubMsgInfo grpMsgInfo = PubMsgHelper.protoKFMsgInfo(msgKF, appid, mUid);
                            grpMsgInfo.flag = 0xfff;
                            pubMsgList.add(grpMsgInfo);
                            break;
                        // Buffers with any other uri are dropped without logging.
                        default:
                            break;
                    }
                }
            }

            if (!pubMsgList.isEmpty()) {
                mPubMgr.getPubSyncMsgHelper().onSyncMsg(pubMsgList);
            }
        }
    }

    /**
     * Maps retry 0 to 1000 ms and 1 to 3000 ms. A count of 2 or more maps to 5000 ms, so the last
     * delay is reused for later retries.
     */
    private int getRetryDelay(int retry) {
        return retry < 2 ? retry_times[retry] : retry_times[2];
    }
}
