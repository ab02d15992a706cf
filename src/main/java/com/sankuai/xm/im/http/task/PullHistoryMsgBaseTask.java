/*
 * Holds the request-and-decode logic shared by the history pulls for one peer or one group on the
 * IM HTTP service. Subclasses prepare it in order: setUrl and setExtCondAndValue, then
 * createSendJson to build mJson, and call run only when that returned true. run posts mJson,
 * decodes each Base64 PMsgHistoryRes in the reply into mPullResult and reports through
 * notifyPullRes. The result goes to the history helper's group callback when mGid is non-zero and
 * to its peer callback otherwise, with mCheck passed along. Start, success and error events are
 * logged only when the extra condition key is the single-id key.
 */
package com.sankuai.xm.im.http.task;

import android.text.TextUtils;
import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.msgbox.PMsgHistoryRes;
import com.github.kevinsawicki.http.HttpRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullHistoryMsgBaseTask implements Runnable {
    private IMMgr mImMgr = null;
    private long mUid = 0;
    private short mFromAppid = 0;
    private short mToAppid = 0;
    private int mOrder = 0;
    private int mLimit = 0;
    /**
     * Sent as jts in the group entry of bs; stays 0 unless setGrpJts is called before
     * createSendJson.
     */
    private long mJts = 0;
    private String mCookie = null;
    private long mPeerUid = 0;
    private long mGid = 0;
    private JSONObject mJson = null;
    private String mUrl = null;
    /**
     * Optional extra key and value merged into the request body, such as ts with a timestamp or
     * mids with a JSON array; the key also decides whether the analytics events are logged.
     */
    private String extCond = null;
    private Object extCondValue = null;
    /**
     * Collects decoded messages across every res entry of a run; on failure, whatever was decoded
     * so far is still passed to the callback.
     */
    private ArrayList<MsgInfo> mPullResult = new ArrayList<MsgInfo>();
    private boolean mCheck = false;

    public PullHistoryMsgBaseTask(IMMgr mImMgr, long mUid, short mFromAppid, short mToAppid, int mOrder, int mLimit, String mCookie, long mPeerUid, long mGid) {
        this.mImMgr = mImMgr;
        this.mUid = mUid;
        this.mFromAppid = mFromAppid;
        this.mToAppid = mToAppid;
        this.mOrder = mOrder;
        this.mLimit = mLimit;
        this.mCookie = mCookie;
        this.mPeerUid = mPeerUid;
        this.mGid = mGid;
    }

    public void setGrpJts(long jts){
        mJts = jts;
    }

    public void setUrl(int urlType) {
        mUrl = HttpConst.getUrl(mImMgr.getSDK().getLoginSDK().getUseTestEnv(), urlType);
    }

    protected void setCheck(boolean val) {
        mCheck = val;
    }

    protected void setExtCondAndValue(String key, Object value) {
        extCond = key;
        extCondValue = value;
    }

    /**
     * Builds mJson from the captured fields. If a put throws, it reports failure code 1 through
     * notifyPullRes and returns false. run reads mJson, so it must only follow a call that
     * returned true.
     */
    protected boolean createSendJson() {
        boolean ret = true;
        historyStartEvent(mUid, mLimit);

        try {
            mJson = new JSONObject();
            mJson.put("u", mUid);
            mJson.put("ai", mFromAppid);
            mJson.put("od", mOrder);
            mJson.put("lm", mLimit);
            if (!TextUtils.isEmpty(extCond)) {
                mJson.put(extCond, extCondValue);
            }

            mJson.put("svid", 401);
            // bs is an empty array when both the peer and the group id are 0.
            mJson.put("bs", createJsonArray(mPeerUid, mGid));

        } catch (JSONException e) {
            e.printStackTrace();
            IMLog.error("PullHistoryMsgBaseTask.pullHistory, e="+e.getMessage());
            notifyPullRes(1, mGid, mUid, mToAppid, mPullResult);
            ret = false;
        }

        return ret;
    }

    @Override
    public void run() {
        int rescode = 1;
        long start = System.currentTimeMillis();

        try {
            IMLog.log("PullHistoryMsgBaseTask.pullHistoryMsgs, url="+mUrl+", json="+mJson.toString()+", uid="+mUid);
            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(mUrl).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(mUid)).header("ck", mCookie)
                    .header("ai", Short.toString(mFromAppid)).header("dt", (byte)1)
                    .send(mJson.toString()).body();
            if ( result != null ) {
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                rescode = jwrap.getInt("rescode");
                if ( rescode == 0 ) {
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
                    JSONArray jsonRes = dataObj.getJsonArray("res");
                    if (jsonRes != null) {
                        // An empty res array is a success, but the callback receives null rather
                        // than an empty list; a missing res array is handled the same way below.
                        if (jsonRes.length() == 0) {
                            historySuccessEvent(0, start);
                            notifyPullRes(0, mGid, mUid, mToAppid, null);
                            return;
                        }

                        for ( int i = 0; i< jsonRes.length(); i++ ) {
                            String data = jsonRes.getString(i);
                            IMLog.log("PullHistoryMsgBaseTask.pullMsgs, data="+data);
                            byte[]  buf = Base64.decode(data, Base64.DEFAULT);

                            PMsgHistoryRes proto = new PMsgHistoryRes();
                            // An unmarshall or header-read failure is not caught per entry, so it
                            // ends the loop and the pull reports code 1 with the messages decoded
                            // so far; the error event then logs reason 0, because rescode was
                            // already parsed.
                            proto.unmarshall(buf);
                            byte[][]  msgs = proto.getMsgs();
                            parseHistoryMsgs(msgs);
                        }

                        historySuccessEvent(mPullResult.size(), start);

                        notifyPullRes(0, mGid, mUid, mToAppid, mPullResult);
                        return;
                    }
                    historySuccessEvent(0, start);
                    notifyPullRes(0, mGid, mUid, mToAppid, null);
                    return;
                }
            }
        } catch (Exception e) {
            IMLog.error("PullHistoryMsgBaseTask.pullHistory, e="+e.getMessage());
        }

        historyErrorEvent(rescode);
        notifyPullRes(1, mGid, mUid, mToAppid, mPullResult);
    }

    /**
     * Adds one entry per non-zero id: the peer entry with g 0 and the target app id, the group
     * entry with g 1, the sender's own app id and mJts. For example, uid 5 and gid 9 give
     * [{b:5,g:0,ai:to},{b:9,g:1,ai:from,jts:mJts}]. If a put throws, the partly filled array is
     * still returned.
     */
    private JSONArray createJsonArray(long uid, long gid) {
        JSONArray ret = null;
        try {
            ret = new JSONArray();
            if ( uid != 0 ) {
                JSONObject uobj = new JSONObject();
                uobj.put("b", uid);
                uobj.put("g", 0);
                uobj.put("ai", mToAppid);
                ret.put(uobj);
            }

            if ( gid != 0 ) {
                JSONObject gobj = new JSONObject();
                gobj.put("b", gid);
                gobj.put("g", 1);
                gobj.put("ai", mFromAppid);
                gobj.put("jts", mJts);
                ret.put(gobj);
            }
        } catch (Exception e) {
            IMLog.error("PullHistoryMsgBaseTask.createJsonArray, ex="+e.getMessage());
        }
        return ret;
    }

    private void parseHistoryMsgs(byte[][] msgs) {
        if (msgs == null) {
            return;
        }

        for (int i=0; i < msgs.length; i++) {
            byte[] msgBuf = msgs[i];
            if (msgBuf == null || msgBuf.length == 0) {
                IMLog.error("PullHistoryMsgBaseTask.parseHistoryMsgs, get empty packet");
                continue;
            }

            ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
            protoBuf.getInt(); //len
            int uri = protoBuf.getInt();
            short appid = protoBuf.getShort();

            switch (uri) {
                case 26279937:
                    PIMSendMsg immsg = new PIMSendMsg();
                    immsg.unmarshall(msgBuf);
                    MsgInfo msgInfo =  IMMsgHelper.proto2MsgInfo(immsg, appid, mUid);
                    // One-to-one history messages are marked with flag -1, while group messages
                    // keep whatever grpMsg2MsgInfo set.
                    msgInfo.flag = -1;
                    mPullResult.add(msgInfo);
                    break;
                case 26279939:
                    PIMSendGroupMsg grpMsg = new PIMSendGroupMsg();
                    grpMsg.unmarshall(msgBuf);
                    MsgInfo grpMsgInfo =  IMMsgHelper.grpMsg2MsgInfo(grpMsg, appid, mUid);
                    mPullResult.add(grpMsgInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes on gid: a non-zero value goes to the group callback, and zero goes to the peer
     * callback keyed by mPeerUid and the given app id.
     */
    private void notifyPullRes(int res, long gid, long uid, short appid, ArrayList<MsgInfo> result) {
        if (gid != 0) {
            mImMgr.getHistoryMsgHelper().onQueryHistoryGrpMsgsRes(res, gid, result, mCheck);
        } else {
            mImMgr.getHistoryMsgHelper().onQueryHistoryMsgsRes(res, mPeerUid, appid, result, mCheck);
        }
    }

    private void historyStartEvent(long uid, int limit) {
        // QueryType.MID is "id", so only id-based queries are logged; the mids and ts subclasses
        // set other keys and produce no events.
        if (!TextUtils.isEmpty(extCond) && extCond.equals(QueryType.MID)) {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("mid", extCondValue);
            params.put("limit", limit);

            LogRecordUtils.logEvent("hstyst", params);
        }
    }

    private void historySuccessEvent(int count, long startTs) {
        if (!TextUtils.isEmpty(extCond) && extCond.equals(QueryType.MID)) {
            Map<String, Object> params = new HashMap<>();
            params.put("count", count);
            params.put("net", NetMonitor.detectNetwork(mImMgr.getSDK().getContext()));
            params.put("time", System.currentTimeMillis() - startTs);

            LogRecordUtils.logEvent("hstyss", params);
        }
    }

    private void historyErrorEvent(int rescode) {
        if (!TextUtils.isEmpty(extCond) && extCond.equals(QueryType.MID)) {
            Map<String, Object> params = new HashMap<>();
            params.put("reason", rescode);
            params.put("net", NetMonitor.detectNetwork(mImMgr.getSDK().getContext()));

            LogRecordUtils.logEvent("hstyer", params);
        }
    }

    /**
     * Keys a subclass may use as the extra condition in the request body.
     */
    public class QueryType {
        public static final String MIDS = "mids";
        public static final String MID  = "id";
        public static final String TS   = "ts";
    }

}
