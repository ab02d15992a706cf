/*
 * Fetches one page of history messages by message id over HTTP, from a public account or, when a
 * peer uid is given, from a customer-service conversation, and hands the result to the history
 * helper. run picks pullHistory or pullKFHistory. Both post a JSON body with the same headers and
 * read rescode. They then Base64-decode each entry of data.res into a PMsgHistoryRes and feed its
 * raw packets to parseHistoryMsgs, which appends PubMsgInfo objects to mPullResult. The request
 * ends with onPullHistoryMsg: code 0 with the list (or null when res is empty) on success, code 1
 * with null otherwise, with start, success and failure events logged around it.
 */
package com.sankuai.xm.pub.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.proto.msgbox.PMsgHistoryRes;
import com.sankuai.xm.proto.pub.PPubSendMsgKFReq;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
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

public class PullHistoryMsgsByMsgIdTask implements Runnable {
    private PubMgr mPubMgr  = null;
    private long mUid       = 0;
    private short mAppid    = 0;

    private long mMsgId     = 0;
    private int mLimit      = 0;
    private String mCookie  = null;
    private long mPubId     = 0; // 用于拉取pub历史消息
    /**
     * A value of 0 makes run send the public-account request; any other value sends the
     * customer-service request, which also carries mPubId as pa.
     */
    private long mPeerUid  = 0; // 用于拉取客服历史消息

    /**
     * Collects the messages from every packet of one response, in the order the server sent them,
     * and is passed as is to onPullHistoryMsg on success.
     */
    private ArrayList<PubMsgInfo> mPullResult = new ArrayList<>();


    /**
     * Only stores the arguments; nothing is sent until run. peerUid decides which request run
     * makes, and cookie goes out as the ck header.
     */
    public PullHistoryMsgsByMsgIdTask(PubMgr mgr , long uid, short appId, long msgId, long pubId, long peerUid, int limit, String cookie){
        mPubMgr = mgr;
        mUid = uid;
        mAppid = appId;

        mMsgId = msgId;
        mLimit = limit;
        mCookie = cookie;
        mPubId = pubId;
        mPeerUid = peerUid;
    }

    @Override
    public void run() {

        if (mPeerUid == 0) { // 拉取pub历史消息
            pullHistory();
        } else { // 拉取客服历史消息
            pullKFHistory();
        }
    }

    /**
     * 根据消息id，拉取pub历史消息
     */
    private void pullHistory() {

        // Endpoint index 8 is resolved according to the login SDK's test-environment flag;
        // pullKFHistory uses index 9 the same way.
        String url = HttpConst.getUrl(mPubMgr.getSDK().getLoginSDK().getUseTestEnv(), 8);
        String result = null;
        // Starts at 1, so a missing body or an exception before the response is read is reported
        // as reason 1. Once read, it holds the server's value, which the failure event reports for
        // a non-zero rescode.
        int rescode = 1;

        historyStartEvent(mMsgId, mUid, mLimit);
        // Taken after the start event is logged; historySuccEvent reports the elapsed milliseconds
        // from here as time.
        long start = System.currentTimeMillis();

        try {
            JSONObject json = new JSONObject();
            json.put("u", mUid);  // 发起拉取消息的用户
            json.put("ai", mAppid);
            // The public-account request names the account as a one-element array of {u: pubId},
            // built by createJsonArray.
            json.put("ps", createJsonArray(mPubId));
            json.put("id", mMsgId);
            json.put("lm", mLimit);
            json.put("svid", 410);

            PubLog.log("PullHistoryMsgsByMsgIdTask.pullHistory, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);

            // keepAlive is a static setting of HttpRequest, so it applies to every request in the
            // process, not just this one.
            HttpRequest.keepAlive(true);
            // Blocking POST with 5000 ms connect and read timeouts, so the calling thread can wait
            // up to that long for each. dt is sent as 1 here, while the offline tasks send the
            // caller's device type.
            result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", (byte)1)
                    .send(json.toString())
                    .body();

            // 判断返回值
            if (null != result) {
                PubLog.log("PullHistoryMsgsByMsgIdTask.pullHistory, result=" + result);

                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);

                // A non-zero rescode skips the success branch and falls through to the failure
                // path after the try, carrying that value.
                rescode = jwrap.getInt("rescode");
                if (rescode == 0) { // 成功
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");

                    // 没有数据
                    JSONArray jsonRes = dataObj.getJsonArray("res");
                    // An absent or empty res array is a success with no messages: a success event
                    // with count 0, then callback code 0 with a null list rather than an empty
                    // one.
                    if (null == jsonRes || jsonRes.length() == 0) {
                        historySuccEvent(0, start);
                        mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(0, null);
                        return;
                    }
                    for (int i = 0; i < jsonRes.length(); i++) {
                        // Each res entry is one Base64-encoded PMsgHistoryRes that may hold
                        // several raw packets. All of them land in mPullResult, so the callback
                        // receives one combined list.
                        byte[] buf = Base64.decode(jsonRes.getString(i), Base64.DEFAULT);
                        PMsgHistoryRes proto = new PMsgHistoryRes();
                        proto.unmarshall(buf);

                        byte[][] msgs = proto.getMsgs();
                        // 根据messageUri判断不同的消息类型
                        parseHistoryMsgs(msgs);
                    }

                    // The count is the total number of parsed messages across all entries; empty
                    // packets and packets with an unknown uri are not counted.
                    historySuccEvent(mPullResult.size(), start);

                    // next为下一次拉取位置，此处未使用
                    dataObj.getInt("next");
                    mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(0, mPullResult);
                    return;
                }
            }
        }
        catch (Exception e) {
            // JSON, Base64 and unmarshalling errors all end here and continue to the failure path,
            // so messages already added to mPullResult are not delivered.
            PubLog.error("PullHistoryMsgsByMsgIdTask.pullHistory, e=" + e.getMessage());
        }

        historyFailEvent(rescode);
        mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(1, null);
    }

    /**
     * 拉取客服历史消息
     */
    private void pullKFHistory() {
        // Same flow as pullHistory except for endpoint index 9 and the body, which names the
        // account as an object pa and adds the peer uid pu.
        String url = HttpConst.getUrl(mPubMgr.getSDK().getLoginSDK().getUseTestEnv(), 9);
        String result = null;
        int rescode = 1;

        historyStartEvent(mMsgId, mUid, mLimit);
        long start = System.currentTimeMillis();

        try {
            JSONObject json = new JSONObject();
            json.put("u", mUid);  // 发起拉取消息的用户
            json.put("ai", mAppid);
            json.put("id", mMsgId);
            json.put("pa", createJsonObject(mPubId));
            json.put("pu", mPeerUid);
            json.put("lm", mLimit);
            json.put("svid", 410);

            PubLog.log("PullHistoryMsgsByMsgIdTask.pullKFHistory, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);

            HttpRequest.keepAlive(true);
            result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", (byte)1)
                    .send(json.toString())
                    .body();

            // 判断返回值
            if (null != result) {
                PubLog.log("PullHistoryMsgsByMsgIdTask.pullKFHistory, result=" + result);

                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);

                rescode = jwrap.getInt("rescode");
                if (rescode == 0) { // 成功
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");

                    // 没有数据
                    JSONArray jsonRes = dataObj.getJsonArray("res");
                    if (null == jsonRes || jsonRes.length() == 0) {
                        historySuccEvent(0, start);
                        mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(0, null);
                        return;
                    }
                    for (int i = 0; i < jsonRes.length(); i++) {
                        byte[] buf = Base64.decode(jsonRes.getString(i), Base64.DEFAULT);
                        PMsgHistoryRes proto = new PMsgHistoryRes();
                        proto.unmarshall(buf);

                        byte[][] msgs = proto.getMsgs();
                        // 根据messageUri判断不同的消息类型
                        parseHistoryMsgs(msgs);
                    }

                    historySuccEvent(mPullResult.size(), start);

                    // next为下一次拉取位置，此处未使用
                    dataObj.getInt("next");
                    mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(0, mPullResult);
                    return;
                }
            }
        }
        catch (Exception e) {
            PubLog.error("PullHistoryMsgsByMsgIdTask.pullHistory, e=" + e.getMessage());
        }

        historyFailEvent(rescode);
        mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(1, null);
    }

    /**
     * Wraps the account id as a single {u: pubId} object; returns null if building it throws.
     */
    private JSONObject createJsonObject(long pubId) {
        JSONObject uobj = null;
        try {
            uobj = new JSONObject();
            uobj.put("u", pubId);
        } catch (Exception e) {
            uobj = null;
        }
        return uobj;
    }

    // 拉取消息需要填满公共号id列表
    private JSONArray createJsonArray(long pid) {
        // The list always holds one id, so the array holds exactly one {u: pid} object. If an
        // exception occurs, the partly built array is still returned.
        ArrayList<Long> uids = new ArrayList<>();
        uids.add(pid);

        JSONArray ret = null;
        try {
            ret = new JSONArray();
            for (Long uid : uids) {
                JSONObject uobj = new JSONObject();
                uobj.put("u", uid.longValue());
                ret.put(uobj);
            }
        } catch (Exception e) {
            PubLog.error("PullHistoryMsgsByMsgIdTask.createJsonArray, ex=" + e.getMessage());
        }
        return ret;
    }

    /**
     * Each packet starts with a 4-byte length, a 4-byte uri and a 2-byte appid, read big-endian by
     * ByteBuffer. Only the uri picks the parser, and that protocol class then unmarshalls the
     * whole buffer from its start. A null array adds nothing.
     */
    private void parseHistoryMsgs(byte[][] msgs) {
        if (msgs == null)  return;

        for (int i=0; i<msgs.length; i++) {
            //解析小兔平台下发的消息
            byte[] msgBuf = msgs[i];
            // Null or zero-length packets are logged and skipped. A packet shorter than the
            // 10-byte header throws BufferUnderflowException, which ends the whole pull in the
            // caller's catch.
            if (null == msgBuf || 0 == msgBuf.length) {
                PubLog.error("PullHistoryMsgsByMsgIdTask.parseHistoryMsgs, get empty packet");
                continue;
            }

            ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
            protoBuf.getInt();            // length
            int uri = protoBuf.getInt();  // uri
            short appid = protoBuf.getShort();  // appid
            // Only uris 26869761 and 26869777 produce messages; any other uri is dropped without a
            // log.
            switch (uri) {
                case 26869761: {  // 公共号系统消息
                    PPubSendMsgReq s2u = new PPubSendMsgReq();
                    s2u.unmarshall(msgBuf);

                    PubMsgInfo s2uMsg = PubMsgHelper.protoMsgInfo(s2u, appid, mUid);
                    // Messages with dir 1 get msgStatus 9; all others keep the status PubMsgHelper
                    // set.
                    if (s2uMsg.dir == 1)
                        s2uMsg.msgStatus = 9;

                    // 历史消息设置flag为4095
                    s2uMsg.flag = 4095;
                    mPullResult.add(s2uMsg);
                    break;
                }
                case 26869777: {  // 客服消息
                    PPubSendMsgKFReq kfReq = new PPubSendMsgKFReq();
                    kfReq.unmarshall(msgBuf);

                    PubMsgInfo kfMsg = PubMsgHelper.protoKFMsgInfo(kfReq, appid, mUid);
                    if (kfMsg.dir == 1)
                        kfMsg.msgStatus = 9;

                    // 历史消息设置flag为4095
                    kfMsg.flag = 4095;
                    mPullResult.add(kfMsg);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Logs the requested message id, uid and limit before the request; the success or failure
     * event logs the outcome of the same attempt.
     */
    private void historyStartEvent(long mid, long uid, int limit) {
        Map<String, Object> params = new HashMap<>();

        params.put("uid", uid);
        params.put("mid", mid);
        params.put("limit", limit);

        LogRecordUtils.logEvent("hstyst", params);
    }

    /**
     * time is wall-clock milliseconds since the start, e.g. start 1000 and now 1350 gives 350; net
     * is whatever NetMonitor.detectNetwork returns for the SDK context.
     */
    private void historySuccEvent(int count, long startTs) {
        Map<String, Object> params = new HashMap<>();

        params.put("count", count);
        params.put("net", NetMonitor.detectNetwork(mPubMgr.getSDK().getContext()));
        params.put("time", System.currentTimeMillis() - startTs);

        LogRecordUtils.logEvent("hstyss", params);
    }

    /**
     * reason is the rescode as the caller left it: 1 unless a response with a rescode was read.
     */
    private void historyFailEvent(int rescode) {
        Map<String, Object> params = new HashMap<>();

        params.put("reason", rescode);
        params.put("net", NetMonitor.detectNetwork(mPubMgr.getSDK().getContext()));

        LogRecordUtils.logEvent("hstyer", params);
    }
}
