/*
 * Pulls group messages from the server page by page over HTTP and feeds them into the IM manager.
 * Each run posts a paging request built from the fields. It decodes each Base64 entry of data.res
 * as a PMsgHistoryRes and passes that entry's raw message buffers to parseSyncMsgs, which acks
 * them per sender and hands the converted MsgInfo list to the sync helper. When the reply has a
 * positive next, the task stores it in mOffset and reposts itself after two seconds. A failed
 * request reposts it with a growing delay, at most three times per task instance.
 */
package com.sankuai.xm.im.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.msgbox.PMsgHistoryRes;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncGrpMsgTask implements Runnable {
    private IMMgr mImMgr;
    private long mUid;
    private short mAppid;
    private int mDeviceType;
    private int mOrder;
    private int mOffset;
    private int mLimit;
    private String mCookie;
    /**
     * Count of retries already scheduled; it is never reset, so the three-retry budget covers
     * every page of one task instance.
     */
    private int mRetries;
    /**
     * Retry delays in milliseconds for retry 0, retry 1, and retry 2 and beyond, read through
     * getRetryDelay.
     */
    private int[] retry_times;

    public SyncGrpMsgTask(IMMgr imMgr, long uid, short appid, int devicetype, int order, int offset, int limit, String cookie) {
        mImMgr = null;
        mUid = 0;
        mAppid = 0;
        mDeviceType = 0;
        mOrder = 0;
        mOffset = 0;
        mLimit = 0;
        mCookie = null;
        mRetries = 0;
        retry_times = new int[]{1000, 3000, 5000};

        mImMgr = imMgr;
        mUid = uid;
        mAppid = appid;
        mDeviceType = devicetype;
        mOrder = order;
        mOffset = offset;
        mLimit = limit;
        mCookie = cookie;
    }

    /**
     * Reads the fields on every run, so an mOffset written for the next page takes effect when the
     * executor reruns this same object.
     */
    public void run() {
        getSyncMsgs(mUid, mAppid, mDeviceType, mOrder, mOffset, mLimit);
    }

    private void getSyncMsgs(long uid, short appid, int devicetype, int order, int offset, int limit) {
        // The endpoint comes from HttpConst for index 8, switched between test and live by the
        // login SDK's flag.
        String url = HttpConst.getUrl(mImMgr.getSDK().getLoginSDK().getUseTestEnv(), 8);
        try {
            JSONObject json = new JSONObject();
            json.put("u", uid);
            json.put("ai", appid);
            json.put("dt", devicetype);
            json.put("od", order);
            json.put("os", offset);
            json.put("lm", limit);
            json.put("svid", 401);
            IMLog.log("SyncGrpMsgTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);

            // This is a static setting of the HTTP library, so it applies to every request made
            // through it, not only this one.
            HttpRequest.keepAlive(true);

            com.github.kevinsawicki.http.HttpRequest r = HttpRequest.post(url);

            String result;
            try {
                // Uid, app id and device type travel both in the JSON body and in the headers,
                // next to the cookie in ck. Both timeouts are 5 s, and body() reads the whole
                // reply as one string.
                result = r.connectTimeout(5000).
                        readTimeout(5000).
                        header("Content-Type", "application/json").
                        header("charset", "utf-8").
                        header("u", Long.toString(this.mUid)).
                        header("ck", this.mCookie).
                        header("ai", Short.toString(this.mAppid)).
                        header("dt", Integer.valueOf(devicetype)).
                        send(json.toString()).
                        body();
            } catch (HttpRequest.HttpRequestException e) {
                // Turning a network error into a null result sends it to the retry branch below
                // rather than to the outer catch.
                IMLog.error("SyncGrpMsgTask.run, request failed, e=" + e.getMessage());
                result = null;
            }
            // Only a failed request or a null body leads to a retry. A non-zero rescode ends the
            // sync quietly, and a parse failure goes to the catch below.
            if (result != null) {
                IMLog.log("SyncGrpMsgTask.run, result=" + result);

                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                if (rescode == 0) {
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
                    JSONArray jsonRes = dataObj.getJsonArray("res");
                    // A missing or empty res array ends the sync before next is read, so no
                    // further page is requested.
                    if (jsonRes == null) {
                        return;
                    }

                    if (jsonRes.length() == 0) {
                        return;
                    }

                    for (int i = 0; i < jsonRes.length(); ++i) {
                        String data = jsonRes.getString(i);
                        // Each entry is Base64 with default flags. A decoding or unmarshalling
                        // failure falls to the outer catch and ends the task without a retry.
                        byte[] buf = Base64.decode(data, 0);
                        PMsgHistoryRes proto = new PMsgHistoryRes();
                        proto.unmarshall(buf);
                        byte[][] msgs = proto.getMsgs();
                        // Messages are acked and delivered one res entry at a time, all before
                        // next is looked at.
                        this.parseSyncMsgs(msgs);
                    }

                    int next = dataObj.getInt("next");
                    if (next > 0) {
                        IMLog.log("SyncGrpMsgTask.run, next > 0, next=" + next);
                        // Example: next=50 sets mOffset to 50, and the rerun two seconds later
                        // posts os=50. A next of 0 or below ends the paging.
                        this.mOffset = next;
                        AsyncExecutor.getInstance().postDelay(this, 2000L);
                    }
                }
            } else if (mRetries < 3) {
                // With mRetries at 0, 1 and 2 the delays are 1000, 3000 and 5000 ms. Once three
                // retries have run, a further failure just ends the task.
                int delay = getRetryDelay(mRetries);

                AsyncExecutor.getInstance().postDelay(this, delay);
                ++mRetries;
            }
        } catch (Exception e) {
            IMLog.error("SyncGrpMsgTask.run, e=" + e.getMessage());
        }

    }

    /**
     * Picks group-message records out of the buffers by their header, converts them, acks them
     * grouped by sender, and then delivers the batch. A null array does nothing.
     */
    private void parseSyncMsgs(byte[][] msgs) {
        if (msgs != null) {
            HashMap uid2msgids = new HashMap();
            ArrayList imMsgList = new ArrayList();

            for (int i = 0; i < msgs.length; ++i) {
                byte[] msgBuf = msgs[i];
                // An empty entry is logged and skipped, and the rest of the batch is still
                // processed.
                if(msgBuf == null || msgBuf.length == 0) {
                    IMLog.error("SyncGrpMsgTask.parseSyncMsgs, some thing wrong in server");
                    continue;
                }

                // Peeks at the header in big-endian order: it skips one int, then reads uri and
                // appid. A buffer of 1 to 9 bytes throws here, and the catch in getSyncMsgs then
                // ends the task.
                ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
                protoBuf.getInt();
                int uri = protoBuf.getInt();
                short appid = protoBuf.getShort();
                // Only the uri in the case is handled. Any other record is dropped without being
                // acked or delivered.
                switch (uri) {
                    case 26279939:
                        PIMSendGroupMsg grpMsg = new PIMSendGroupMsg();
                        // The proto is given the whole buffer from its start, header included.
                        grpMsg.unmarshall(msgBuf);

                        MsgInfo grpMsgInfo = IMMsgHelper.grpMsg2MsgInfo(grpMsg, appid, this.mUid);
                        grpMsgInfo.flag = -1;
                        imMsgList.add(grpMsgInfo);
                        long sender = grpMsg.getFromUid();
                        long grpMsgId = grpMsg.getMsgId();
                        ArrayList grpMsgids;
                        // Example: m1 from A, m2 from B and m3 from A give A→[m1, m3] and B→[m2].
                        if (uid2msgids.containsKey(Long.valueOf(sender))) {
                            grpMsgids = (ArrayList) uid2msgids.get(Long.valueOf(sender));
                            grpMsgids.add(Long.valueOf(grpMsgId));
                        } else {
                            grpMsgids = new ArrayList();
                            grpMsgids.add(Long.valueOf(grpMsgId));
                            uid2msgids.put(Long.valueOf(sender), grpMsgids);
                        }
                        break;
                    default:

                }
            }

            if (!uid2msgids.isEmpty()) {
                Iterator iter = uid2msgids.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Long key = (Long) entry.getKey();
                    ArrayList val = (ArrayList) entry.getValue();
                    // Makes one ack call per sender, carrying only that sender's ids. HashMap
                    // iteration gives the senders no fixed order.
                    this.mImMgr.ackSyncGrpMsgs(val);
                }
            }

            if (!imMsgList.isEmpty()) {
                // Delivery follows all the acks, with the messages in the order they arrived.
                this.mImMgr.getSyncMsgHelper().onSyncGrpMsg(imMsgList);
            }

        }
    }

    private int getRetryDelay(int retry) {
        // Clamps the index to 2, so any count from 2 up maps to 5000 ms.
        return retry < 2 ? this.retry_times[retry] : this.retry_times[2];
    }
}
