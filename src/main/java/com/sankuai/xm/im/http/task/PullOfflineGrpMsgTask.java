/*
 * Pulls group offline messages from the server page by page over HTTP and passes them to the
 * offline message helper's group callbacks. A run posts the current offset as JSON to the URL for
 * index 7. It then decodes each Base64 entry of the res array into a PMsgHistoryRes and turns the
 * packed group send and group cancel messages into MsgInfo objects buffered in mOffLineMsgs. A
 * positive next value advances the offset and reposts this instance after one second. Failures are
 * logged and retried on this instance after 1 s, 3 s and 5 s, after which the helper is told the
 * group pull has finished.
 */
package com.sankuai.xm.im.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.proto.im.PIMCancelGroupMsg;
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.msgbox.PMsgHistoryRes;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullOfflineGrpMsgTask implements Runnable {
    private IMMgr mImMgr = null;    //imsdk对象
    private long mUid = 0;          //用户id
    private short mAppid = 0;
    private int mDeviceType = 0;        //设备类型
    private int mOrder = 0;
    private int mOffset = 0;
    private int mLimit = 0;           //限制拉取条数
    private String mCookie = null;
    private int mReason = 0;
    /**
     * Holds one page of parsed messages. It is cleared after the page is handed over or before a
     * retry, so a batch never carries messages from two attempts.
     */
    private ArrayList<MsgInfo> mOffLineMsgs = new ArrayList<MsgInfo>();      //暂存拉取到的消息
    /**
     * Shared by every page this instance pulls: nothing resets it after a good page, so at most
     * three retries happen in total.
     */
    private int mRetries = 0;

    private int[] retry_times = {1 * 1000,  3 * 1000, 5 * 1000};

    public PullOfflineGrpMsgTask(IMMgr imMgr, long uid, short appid, int deviceType, int order, int offset, int limit, int reason, String cookie) {
        this.mImMgr = imMgr;
        this.mUid = uid;
        this.mAppid = appid;
        this.mDeviceType = deviceType;
        this.mOrder = order;
        this.mOffset = offset;
        this.mLimit = limit;
        this.mCookie = cookie;
        this.mReason = reason;
    }

    @Override
    public void run() {
        // Uses the fields as they are at call time; paging only updates mOffset and reposts, so
        // the next call asks for the new offset.
        pullOffLineMsgs(mUid, mAppid, mDeviceType, mOrder, mOffset, mLimit);
    }

    private void pullOffLineMsgs(long uid, short appid, int devicetype, int order, int offset, int limit) {
        String url = HttpConst.getUrl(mImMgr.getSDK().getLoginSDK().getUseTestEnv(), 7);
        url += ("?reason=" + mReason);
        // Stays 1 unless a response was parsed, so a null body or an exception is reported with
        // reason 1.
        int rescode = 1;
        long start = System.currentTimeMillis();
        try {
            // Unlike the one-to-one task, the start event is inside the try, so an exception while
            // logging it also goes down the failure and retry path.
            offlineStartEvent();
            JSONObject json = new JSONObject();
            json.put("u", uid);
            json.put("ai", appid);
            json.put("dt", devicetype);
            json.put("od", order);
            json.put("os", offset);
            json.put("lm", limit);
            json.put("svid", 401);
            IMLog.log("PullOfflineGrpMsgTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            HttpRequest.keepAlive(true);
            // Uses 5 s connect and read timeouts. The uid, cookie, appid and device type go in
            // headers, while the body carries the same ids plus order, offset, limit and the fixed
            // svid value.
            String result = HttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", mDeviceType)
                    .send(json.toString())
                    .body();
            if (result != null) {
                IMLog.log("PullOfflineGrpMsgTask.run, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                rescode = jwrap.getInt("rescode");
                // A non-zero rescode leaves this block without returning and reaches the failure
                // handling after the try.
                if (rescode == 0) {
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
                    JSONArray jsonRes = dataObj.getJsonArray("res");
                    // A missing or empty res array ends the pull: the helper's group finished
                    // callback fires and the success event logs next -1 and count 0.
                    if (jsonRes == null || jsonRes.length() == 0) {
                        mImMgr.getOfflineMsgHelper().onPullOfflineGrpMsgFinished();
                        //证明全部拉取完毕
                        grpOfflineSuccessEvent(-1, 0, start);
                        return;
                    }
                    for (int i = 0; i < jsonRes.length(); i++) {
                        String data = jsonRes.getString(i);
                        byte[] buf = Base64.decode(data, Base64.DEFAULT);
                        PMsgHistoryRes proto = new PMsgHistoryRes();
                        proto.unmarshall(buf);
                        byte[][] msgs = proto.getMsgs();
                        parseOfflineMsgs(msgs);
                    }
                    // count totals the messages from all res entries of this page, after unknown
                    // uris and empty buffers were dropped.
                    int next = dataObj.getInt("next");
                    int count = mOffLineMsgs.size();
                    grpOfflineSuccessEvent(next, count, start);
                    if (!mOffLineMsgs.isEmpty()) {
                        // Passes next <= 0 as the last-page flag, so the final non-empty batch
                        // doubles as the completion signal and no separate finished call is made.
                        mImMgr.getOfflineMsgHelper().onOffLineGrpMsgs(mOffLineMsgs, next <= 0);
                        mOffLineMsgs.clear(); //清除已经分发的msg
                    } else if (next <= 0) {
                        mImMgr.getOfflineMsgHelper().onPullOfflineGrpMsgFinished();
                    }

                    // Example: a response with next 120 sets mOffset to 120 and runs this instance
                    // again after 1000 ms.
                    if(next > 0) {
                        IMLog.log("PullOfflineGrpMsgTask.run, next > 0, next=" + next);
                        mOffset = next;
                        AsyncExecutor.getInstance().postDelay(this, 1 * 1000);
                    }
                    return;
                }
            } else if (mRetries < 3) {
                grpOfflineFailedEvent(rescode);
                AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
                mRetries++;
                return;
            }
        } catch (Exception e) {
            IMLog.error("PullOfflineGrpMsgTask.run, e=" + e.getMessage());
        }
        grpOfflineFailedEvent(rescode);
        if (mRetries < 3) {
            // Clears any messages parsed before an exception halfway through a page, so the
            // repeated request does not duplicate them.
            mOffLineMsgs.clear();
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
            mRetries++;
            return;
        }
        // Reached only after three retries have been used; the group pull is closed out without
        // the failed page.
        mImMgr.getOfflineMsgHelper().onPullOfflineGrpMsgFinished();
    }

    /**
     * Reads a 4-byte int that is ignored, then the uri and appid, using ByteBuffer's default
     * big-endian order, and unmarshals the whole buffer into the type the uri selects. Null or
     * empty entries are logged and skipped; any other uri is skipped silently.
     */
    private void parseOfflineMsgs(byte[][] msgs) {
        if (msgs != null) {
            for(int i = 0; i < msgs.length; i++) {
                byte[] msgBuf = msgs[i];
                if(msgBuf == null || msgBuf.length == 0) {
                    IMLog.error("PullOfflineGrpMsgTask.parseOfflineMsgs, some thing wrong in server");
                    continue;
                }
                ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
                protoBuf.getInt();
                int uri = protoBuf.getInt();
                short appid = protoBuf.getShort();
                switch (uri) {
                    case 26279939:
                        PIMSendGroupMsg grpMsg = new PIMSendGroupMsg();
                        grpMsg.unmarshall(msgBuf);
                        MsgInfo grpMsgInfo = IMMsgHelper.grpMsg2MsgInfo(grpMsg, appid, mUid);
                        // Group send messages are marked with flag -1, while cancel records keep
                        // the flag set by cancelGrpMsg2MsgInfo.
                        grpMsgInfo.flag = -1;
                        mOffLineMsgs.add(grpMsgInfo);
                        break;
                    case 26280239:
                        PIMCancelGroupMsg cancelGroupMsg = new PIMCancelGroupMsg();
                        cancelGroupMsg.unmarshall(msgBuf);
                        MsgInfo canceGrpMsgInfo = IMMsgHelper.cancelGrpMsg2MsgInfo(cancelGroupMsg);
                        mOffLineMsgs.add(canceGrpMsgInfo);
                        break;
                }
            }
        }
    }

    /**
     * Maps retry counts 0, 1 and 2 or more to 1000, 3000 and 5000 ms, so the array index stays in
     * range.
     */
    private int getRetryDelay(int count) {
        return count < 2 ? retry_times[count] : retry_times[2];
    }

    private void offlineStartEvent() {
        //埋点
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("offset", mOffset);
        params.put("limit", mLimit);
        params.put("reason", mReason);
        LogRecordUtils.logEvent("gpofst", params);
    }

    /**
     * time measures milliseconds from this attempt's start until the page was parsed; next is -1
     * for an empty page.
     */
    private void grpOfflineSuccessEvent(int offst, int count, long start) {
        //埋点
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("count", count);
        params.put("next", offst);
        params.put("net", NetMonitor.detectNetwork(mImMgr.getSDK().getContext()));
        long tm = System.currentTimeMillis() - start;
        params.put("time", tm);

        LogRecordUtils.logEvent("gpofss", params);
    }

    private void grpOfflineFailedEvent(int rescode) {
        //埋点
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reason", rescode);
        params.put("net", NetMonitor.detectNetwork(mImMgr.getSDK().getContext()));
        LogRecordUtils.logEvent("gpofer", params);
    }
}
