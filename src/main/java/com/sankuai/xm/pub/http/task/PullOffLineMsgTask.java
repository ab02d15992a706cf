/*
 * Pulls offline public-account and customer-service messages page by page over HTTP and passes
 * them to the offline helper. run always requests from mOffset. When the response's next is
 * positive, the same instance stores it in mOffset and re-posts itself after 2000 ms, so each run
 * fetches one page. Parsed messages collect in mOffLineMsgs and are handed over with a flag that
 * is true when next <= 0. Failures re-post the instance with growing delays, counted in mRetries,
 * until a failure with no retries left signals finished instead.
 */
package com.sankuai.xm.pub.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.util.NetMonitor;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从小兔服务器拉取离线消息<br>
 */
public class PullOffLineMsgTask implements Runnable {
    private PubMgr mPubMgr  = null;
    private long mUid       = 0;
    private short mAppid    = 0;
    private int mDeviceType = 0;
    /**
     * Sent as od in the body.
     */
    private int mOrder      = 0;
    /**
     * Start position of the page to fetch; replaced by the server's next after each page that has
     * more, so the re-posted run continues from there.
     */
    private int mOffset     = 0;
    private int mLimit      = 0;
    private String mCookie  = null;
    /**
     * Shared by all runs of this instance. parseOfflineMsgs appends to it, and the failure path
     * empties it before a retry.
     */
    private ArrayList<PubMsgInfo> mOffLineMsgs = new ArrayList<>();
    /**
     * Incremented on each scheduled retry and never reset in this class, so all pages of one
     * instance share the three retries.
     */
    private int mRetries = 0;

    /**
     * Delays in ms by retry index; getRetryDelay clamps any index above 2 to the last entry.
     */
    private int[] retry_times = {1000, 3000, 5000};

    /**
     * Only stores the arguments; deviceType is sent both as the dt body field and as the dt
     * header.
     */
    public PullOffLineMsgTask(PubMgr mgr, long uid, short appid, int deviceType, int order, int offset, int limit, String cookie){
        mPubMgr = mgr;
        mUid = uid;
        mAppid = appid;
        mDeviceType = deviceType;
        mOrder = order;
        mOffset = offset;
        mLimit = limit;
        mCookie = cookie;
    }

    @Override
    public void run() {
        pullOffLineMsgs(mUid, mAppid, mDeviceType, mOrder, mOffset, mLimit);
    }

    // 拉取离线消息，消息太多时按offset分次拉取
    private void pullOffLineMsgs(long uid, short appid, int devicetype, int order, int offset, int limit) {
        // Endpoint index 2, resolved according to the login SDK's test-environment flag.
        String url = HttpConst.getUrl(mPubMgr.getSDK().getLoginSDK().getUseTestEnv(), 2);
        String result = null;

        // Stays 1 unless a response with a rescode is read, so a missing body or an early
        // exception is reported as reason 1.
        int rescode = 1;
        long start = System.currentTimeMillis();

        try {
            // Logged on every attempt, including retries and follow-up pages, with the current
            // mOffset.
            offlineStartEvent();

            JSONObject json = new JSONObject();
            json.put("u", uid);
            json.put("ai", appid);
            json.put("dt", devicetype);
            json.put("od", order);
            // Uses the parameter that run fills from mOffset, so a re-posted run sends the updated
            // position.
            json.put("os", offset);
            json.put("lm", limit);
            json.put("svid", 410);

            PubLog.log("PullOffLineMsgTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            HttpRequest.keepAlive(true);
            result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", devicetype)
                    .send(json.toString())
                    .body();

            // 判断返回值
            if (result != null) {
                PubLog.log("PullOffLineMsgTask.run, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                rescode = jwrap.getInt("rescode");
                if (rescode == 0) { // 成功
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");

                    // 没有数据
                    JSONArray jsonRes = dataObj.getJsonArray("res");
                    // No res entries means nothing is left to fetch. next is logged as -1, and
                    // finished is signalled without calling onOffLineMsgs.
                    if (null == jsonRes || jsonRes.length() == 0) {
                        offlineSuccessEvent(-1, 0, start);
                        // 无数据也表示结束
                        mPubMgr.getOffLineMsgHelper().onPullOfflinePubMsgFinished();
                        return;
                    }

                    int count = 0;  // 记录离线消息条数
                    // Sums the messages parsed from every entry, e.g. two entries with 3 and 4
                    // recognised packets give a count of 7.
                    for (int i = 0; i < jsonRes.length(); i++) {
                        String data = jsonRes.getString(i);
                        byte[] buf = Base64.decode(data, Base64.DEFAULT);
                        PMsgHistoryRes proto = new PMsgHistoryRes();
                        proto.unmarshall(buf);

                        byte[][] msgs = proto.getMsgs();
                        // 根据messageUri判断不同的消息类型
                        count += parseOfflineMsgs(msgs);
                    }

                    // 判断 next 状态，next为下一次拉取位置
                    int next = dataObj.getInt("next");
                    offlineSuccessEvent(next, count, start);

                    // Messages go out together with whether this was the last page (next <= 0).
                    // When a page parses no messages, only the last page signals finished, so a
                    // middle page with nothing recognised reports nothing.
                    if (!mOffLineMsgs.isEmpty()) {
                        mPubMgr.getOffLineMsgHelper().onOffLineMsgs(mOffLineMsgs, next <= 0);
                    } else {
                        if (next <= 0)
                            mPubMgr.getOffLineMsgHelper().onPullOfflinePubMsgFinished();
                    }

                    if (next > 0) {  // 后续还有数据
                        PubLog.log("PullOffLineMsgTask.run, next > 0, next=" + next);
                        // Example: offset 0 and a response with next 20 sets mOffset to 20, and
                        // the same task runs again after 2000 ms, sending os 20.
                        mOffset = next;
                        // 继续拉消息
                        AsyncExecutor.getInstance().postDelay(this, 2000);
                    }
                    return;
                }

                // 重试
            } else {
                // A null body is retried, after 1000, 3000 and 5000 ms, and so are a non-zero
                // rescode and an exception below. Each retry logs a failure event. A fourth
                // failure logs failure and signals finished.
                if (mRetries < 3) {
                    AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
                    mRetries++;
                    offlineFailedEvent(rescode);
                    return;
                }
            }
        }
        catch (Exception e) {
            PubLog.error("PullOffLineMsgTask.run, e=" + e.getMessage());
        }

        // Reached for a non-zero rescode or for any exception, including one thrown while parsing
        // a page.
        offlineFailedEvent(rescode);
        if (mRetries < 3) {
            // Empties the collected list before retrying, so nothing collected so far is handed
            // over again with the retried page.
            mOffLineMsgs.clear();
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
            mRetries++;
            return;
        }
        // 通知拉取结束
        mPubMgr.getOffLineMsgHelper().onPullOfflinePubMsgFinished();
    }

    /**
     * Same packet layout as the history task: the header gives length, uri and appid, and the
     * class picked by the uri unmarshalls the whole buffer. Unlike the history parser it sets no
     * msgStatus. Returns how many messages this call added to mOffLineMsgs, or 0 for a null array.
     */
    private int parseOfflineMsgs(byte[][] msgs) {
        if (msgs == null)  return 0;

        ArrayList<PubMsgInfo> olMsgList = new ArrayList<>();
        for (int j=0; j<msgs.length; j++) {
            //解析小兔平台下发的消息
            byte[] msgBuf = msgs[j];
            // Empty packets are skipped and not counted. A packet too short for the 10-byte header
            // throws, which sends the whole page to the failure path.
            if (null == msgBuf || 0 == msgBuf.length) {
                PubLog.error("PullOffLineMsgTask.parseOfflineMsgs, some thing wrong in server");
                continue;
            }

            ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
            protoBuf.getInt();            // length
            int uri = protoBuf.getInt();  // uri
            short appid = protoBuf.getShort();  // appid
            switch (uri) {
                case 26869761: {
                    PPubSendMsgReq pubmsg = new PPubSendMsgReq();
                    pubmsg.unmarshall(msgBuf);

                    PubMsgInfo msgInfo = PubMsgHelper.protoMsgInfo(pubmsg, appid, mUid);
                    msgInfo.flag = 4095;

                    olMsgList.add(msgInfo);
                }break;
                case 26869777: {
                    PPubSendMsgKFReq msgKF = new PPubSendMsgKFReq();
                    msgKF.unmarshall(msgBuf);

                    PubMsgInfo grpMsgInfo = PubMsgHelper.protoKFMsgInfo(msgKF, appid, mUid);
                    grpMsgInfo.flag = 4095;

                    olMsgList.add(grpMsgInfo);
                }break;
            }
        }

        // The count is taken before the clear; the clear only empties the local list once its
        // items are copied.
        int count = olMsgList.size();
        if (!olMsgList.isEmpty()) {
            mOffLineMsgs.addAll(olMsgList);
            olMsgList.clear();
        }

        return count;
    }

    /**
     * Maps a retry index to a delay: 0 gives 1000, 1 gives 3000, and 2 or more give 5000 ms.
     */
    private int getRetryDelay(int retry) {
        if(retry < 2)
            return retry_times[retry];
        else
            return retry_times[2];
    }

    private void offlineStartEvent() {
        Map<String, Object> params = new HashMap<>();

        params.put("offset", mOffset);
        params.put("limit", mLimit);

        LogRecordUtils.logEvent("pbofst", params);
    }

    /**
     * next is -1 when res was empty; time is the milliseconds since this attempt started.
     */
    private void offlineSuccessEvent(int next, int count, long startTs) {
        Map<String, Object> params = new HashMap<>();

        params.put("count", count);
        params.put("next", next);
        params.put("time", System.currentTimeMillis() - startTs);
        params.put("net", NetMonitor.detectNetwork(mPubMgr.getSDK().getContext()));

        LogRecordUtils.logEvent("pbofss", params);
    }

    private void offlineFailedEvent(int rescode) {
        Map<String, Object> params = new HashMap<>();

        params.put("reason", rescode);
        params.put("net", NetMonitor.detectNetwork(mPubMgr.getSDK().getContext()));

        LogRecordUtils.logEvent("pbofer", params);
    }
}
