/*
 * Pulls messages from the server page by page over HTTP, using endpoint index 6, and hands them to
 * the IM manager. Each run posts the paging request built from the fields and decodes each Base64
 * entry of data.res as a PMsgHistoryRes. parseSyncMsgs then converts the matching records with
 * proto2MsgInfo, acks them per sender through ackSyncIMMsgs, and passes the list to onSyncMsg. A
 * positive next is stored in mOffset and the task reposts itself after two seconds. A null body or
 * a network error reposts it after 1, 3 and then 5 s, at most three times per instance.
 */
package com.sankuai.xm.im.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.proto.im.PIMSendMsg;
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

public class SyncMsgTask implements Runnable {
    private IMMgr mImMgr;
    private long mUid;
    private short mAppid;
    private int mDeviceType;
    private int mOrder;
    private int mOffset;
    private int mLimit;
    private String mCookie;
    /**
     * Never reset, so the retry budget is shared by every page this instance fetches.
     */
    private int mRetries;
    private int[] retry_times;

    public SyncMsgTask(IMMgr imMgr, long uid, short appid, int devicetype, int order, int offset, int limit, String cookie) {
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
     * Rereads the fields, so an mOffset updated for the next page or kept for a retry is what gets
     * sent.
     */
    public void run() {
        getSyncMsgs(mUid, mAppid, mDeviceType, mOrder, mOffset, mLimit);
    }

    private void getSyncMsgs(long uid, short appid, int devicetype, int order, int offset, int limit) {
        String url = HttpConst.getUrl(mImMgr.getSDK().getLoginSDK().getUseTestEnv(), 6);
        try {
            JSONObject json = new JSONObject();
            json.put("u", uid);
            json.put("ai", appid);
            json.put("dt", devicetype);
            json.put("od", order);
            json.put("os", offset);
            json.put("lm", limit);
            json.put("svid", 401);
            IMLog.log("SyncMsgTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            // This is a static library setting, so it applies to every HttpRequest in the process.
            com.github.kevinsawicki.http.HttpRequest.keepAlive(true);
            // Uid, app id and device type go in both the headers and the JSON body, and the cookie
            // goes in ck. Any connection error thrown by this chain goes straight to the
            // HttpRequestException catch.
            String result = com.github.kevinsawicki.http.HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u", Long.toString(mUid)).header("ck", mCookie).header("ai", Short.toString(mAppid)).header("dt", Integer.valueOf(devicetype)).send(json.toString()).body();
            // Only a null body or a network error is retried. A non-zero rescode stops the sync without logging an
            // error.
            if (result != null) {
                IMLog.log("SyncMsgTask.run, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                if (rescode == 0) {
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
                    JSONArray jsonRes = dataObj.getJsonArray("res");
                    // An absent or empty res array ends the sync without reading next.
                    if (jsonRes == null) {
                        return;
                    }

                    if (jsonRes.length() == 0) {
                        return;
                    }

                    for (int i = 0; i < jsonRes.length(); ++i) {
                        String data = jsonRes.getString(i);
                        // Each entry is decoded and parsed on its own, and its messages are acked
                        // and delivered before the next entry is read.
                        byte[] buf = Base64.decode(data, 0);
                        PMsgHistoryRes proto = new PMsgHistoryRes();
                        proto.unmarshall(buf);
                        byte[][] msgs = proto.getMsgs();
                        parseSyncMsgs(msgs);
                    }

                    int next = dataObj.getInt("next");
                    if (next > 0) {
                        IMLog.log("SyncMsgTask.run, next > 0, next=" + next);
                        // Example: next=120 makes the rerun post os=120. A next of 0 or below
                        // stops paging.
                        mOffset = next;
                        AsyncExecutor.getInstance().postDelay(this, 2000L);
                    }
                }
            } else if (mRetries < 3) {
                // With mRetries at 0, 1 and 2 the delays are 1000, 3000 and 5000 ms, and the
                // counter rises only after scheduling.
                int delay = getRetryDelay(mRetries);
                AsyncExecutor.getInstance().postDelay(this, delay);
                ++mRetries;
            }
        } catch (HttpRequest.HttpRequestException e) {
            IMLog.error("SyncMsgTask.run, e=" + e.getMessage());
            if (mRetries < 3) {
                AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
                ++mRetries;
            }
        } catch (Exception e) {
            // JSON, Base64, proto or buffer errors end up here and stop the task with no retry.
            IMLog.error("SyncMsgTask.run, e=" + e.getMessage());
        }

    }

    /**
     * Extracts records whose uri matches the case from the raw buffers, converts them, acks them
     * per sender, and then delivers the batch. A null array is ignored.
     */
    private void parseSyncMsgs(byte[][] msgs) {
        if (msgs != null) {
            // Declared as Object, so every use casts it to HashMap. It maps sender uid to that
            // sender's list of message ids.
            Object uid2msgids = new HashMap();
            ArrayList imMsgList = new ArrayList();

            for (int i = 0; i < msgs.length; ++i) {
                byte[] msgBuf = msgs[i];
                // Empty or null entries are logged and skipped without stopping the batch.
                if (msgBuf == null || msgBuf.length == 0) {
                    IMLog.error("SyncMsgTask.parseSyncMsgs, some thing wrong in server");
                    continue;
                }

                // Big-endian header peek: skip one int, read uri, read appid. Fewer than 10 bytes
                // throws, and the generic catch ends the task.
                ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
                protoBuf.getInt();
                int uri = protoBuf.getInt();
                short appid = protoBuf.getShort();
                // Records with any other uri are neither acked nor delivered.
                switch (uri) {
                    case 26279937:
                        PIMSendMsg immsg = new PIMSendMsg();
                        immsg.unmarshall(msgBuf);

                        MsgInfo msgInfo = IMMsgHelper.proto2MsgInfo(immsg, appid, mUid);
                        msgInfo.flag = -1;
                        imMsgList.add(msgInfo);
                        long fromUid = immsg.getFromUid();
                        long msgId = immsg.getMsgId();
                        ArrayList msgids;
                        // Example: ids 1 and 3 from sender A and id 2 from B give A→[1, 3] and
                        // B→[2].
                        if (((HashMap) uid2msgids).containsKey(Long.valueOf(fromUid))) {
                            msgids = (ArrayList) ((HashMap) uid2msgids).get(Long.valueOf(fromUid));
                            msgids.add(Long.valueOf(msgId));
                        } else {
                            msgids = new ArrayList();
                            msgids.add(Long.valueOf(msgId));
                            ((HashMap) uid2msgids).put(Long.valueOf(fromUid), msgids);
                        }
                }
            }

            if (!((HashMap) uid2msgids).isEmpty()) {
                Iterator iter = ((HashMap) uid2msgids).entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Long key = (Long) entry.getKey();
                    ArrayList val = (ArrayList) entry.getValue();
                    // Makes one ack call per sender with only that sender's ids. The map's
                    // iteration order is not fixed.
                    mImMgr.ackSyncIMMsgs(val);
                }
            }

            if (!imMsgList.isEmpty()) {
                // Delivery comes after all acks, and the list keeps the arrival order.
                mImMgr.getSyncMsgHelper().onSyncMsg(imMsgList);
            }

        }
    }

    private int getRetryDelay(int retry) {
        // Retry 0 gives 1000 ms, retry 1 gives 3000 ms, and 2 or more gives 5000 ms.
        return retry < 2 ? retry_times[retry] : retry_times[2];
    }
}
