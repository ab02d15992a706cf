/*
 * Fetches broadcast messages from a list of pub accounts, starting at a message id, with direction
 * and count limits. A null or empty pub list fails at once by posting a CBOnQueryBCMessageResTask
 * with code 1 to PubWorker. Otherwise pullHistory records a start event and POSTs the request.
 * Each Base64 entry of data.res is decoded as a PMsgHistoryRes, and parseHistoryMsgs turns the raw
 * packets inside it into PubMsgInfo items collected in mPullResult. Success hands the list
 * straight to the history helper on this thread. Failure records a failure event and posts the
 * callback task to the worker instead.
 */
package com.sankuai.xm.pub.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.proto.msgbox.PMsgHistoryRes;
import com.sankuai.xm.proto.pub.PPubBoardcastMsgReq;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.http.HttpConst;
import com.sankuai.xm.pub.task.CBOnQueryBCMessageResTask;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullBCMsgByMsgIdTask implements Runnable
{
	private PubMgr				mPubMgr  	= null;
	private long		 	    mUid  	 	= 0;
    private short				mAppid      = 0;
    private long				mMsgId      = 0;
    private int					mOrder      = 0;
    private int					mLimit      = 0;
    private String				mCookie     = null;
	private ArrayList<Long>    		mPubUids = null;
	/**
	 * Filled by parseHistoryMsgs across every res entry of one response, then passed whole to
	 * onPullBCMsg.
	 */
	private ArrayList<PubMsgInfo> 	mPullResult = new ArrayList<PubMsgInfo>();

	public PullBCMsgByMsgIdTask(PubMgr mgr, long uid, short appid, long msgId, int order, int limit, String cookie, ArrayList<Long> pubUids) {
        mPubMgr = mgr;
        mUid = uid;
        mAppid = appid;
        mMsgId = msgId;
        mOrder = order;
        mLimit = limit;
        mCookie = cookie;
        mPubUids = pubUids;
    }

    @Override
    public void run()
    {
    	if(mPubUids == null || mPubUids.isEmpty()){
        	PubLog.error("PullBCMsgByMsgIdTask,mPubUids is null");
        	CBOnQueryBCMessageResTask cbTask = new CBOnQueryBCMessageResTask(mPubMgr, 1, null);
			PubWorker.getInstance().post(cbTask);
			return;
    	} else {
    		pullHistory();
    	}
    }

    private void pullHistory() {
        String  url = HttpConst.getUrl(mPubMgr.getSDK().getLoginSDK().getUseTestEnv(),
                HttpConst.TYPE_URL_GET_BC_MSG_BY_MSG_ID);
        historyStartEvent(mMsgId, mUid, mLimit);
        long start = System.currentTimeMillis();
        // Starts at 1, so a null body or an exception before parsing is recorded as reason 1. A
        // non-zero server rescode is recorded as itself, but the callback still gets 1.
        int rescode = 1;
        try {
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            json.put("ai", mAppid);
            json.put("id", mMsgId);
            json.put("od", mOrder);
            json.put("lm", mLimit);
            json.put("svid", 410);
            // "ps" is an array of {"u":pubUid} objects, one for each entry in mPubUids, in list
            // order.
            json.put("ps", createJsonArray(mPubUids));

            PubLog.log("PullBCMsgByMsgIdTask.pullHistory, url=" + url + ", json=" + json.toString() +
                    ", uid=" + mUid);

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
                    .header("charset", "utf-8").header("u", Long.toString(mUid)).header("ck", mCookie)
                    .header("ai", Short.toString(mAppid)).header("dt", (byte) 0x01).send(json.toString()).body();

            if (result != null) {
                PubLog.log("PullBCMsgByMsgIdTask.pullHistory, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                rescode = jwrap.getInt("rescode");
                if (rescode == 0) {
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
                    JSONArray jsonRes = dataObj.getJsonArray("res");
                    // An empty or missing res counts as success with count 0, and the helper
                    // receives null rather than an empty list.
                    if (jsonRes == null || jsonRes.length() == 0) {
                        historySuccEvent(0, start);
                        mPubMgr.getHistoryMsgHelper().onPullBCMsg(null);
                        return;
                    }

                    for (int i = 0; i < jsonRes.length(); ++i) {
                        // Each array element is a Base64 string wrapping one serialized
                        // PMsgHistoryRes, and each of those can carry several raw message packets.
                        byte[] buf = Base64.decode(jsonRes.getString(i), Base64.DEFAULT);
                        PMsgHistoryRes proto = new PMsgHistoryRes();
                        proto.unmarshall(buf);

                        byte[][] msgs = proto.getMsgs();
                        parseHistoryMsgs(msgs);
                    }

                    historySuccEvent(mPullResult.size(), start);
                    dataObj.getInt("next");
                    mPubMgr.getHistoryMsgHelper().onPullBCMsg(mPullResult);
                    return;
                }
            }
        } catch (Exception e) {
            PubLog.error("PullBCMsgByMsgIdTask.pullHistory, e=" + e.getMessage());
        }

        // Also reached when an exception is thrown after rescode was set to 0, for example while
        // decoding. The failure event then records reason 0.
        historyFailEvent(rescode);
        CBOnQueryBCMessageResTask cbTask = new CBOnQueryBCMessageResTask(mPubMgr, 1, null);
		PubWorker.getInstance().post(cbTask);
    }
    
    /**
     * Produces one {"u":id} object per pub uid. The list must be non-null, which run checks before
     * pullHistory is called.
     */
    private JSONArray createJsonArray(ArrayList<Long> pubUids){
        JSONArray ret = null;
        try {
        	ret = new JSONArray();
            for(Long pubUid : pubUids){
            	JSONObject uobj = new JSONObject();
                uobj.put("u", pubUid.longValue());
                ret.put(uobj);
            }
        } catch (Exception e) {
            PubLog.error("PullBCMsgByMsgIdTask.createJsonArray, ex=" + e.getMessage());
        }
        return ret;
    }
    
    /**
     * Only the packet header is peeked here, and the full packet is later unmarshalled from the
     * same bytes. ByteBuffer defaults to big-endian, so the layout read is: a 4-byte int that is
     * skipped, a 4-byte uri, then a 2-byte appid. A packet shorter than 10 bytes throws
     * BufferUnderflowException, which aborts the whole pull through the catch in pullHistory.
     */
    private void parseHistoryMsgs(byte[][] msgs) {
        if (msgs == null) {
            return;
        }

        for (int i = 0; i < msgs.length; ++i) {
            byte[] msgBuf = msgs[i];

            // read the uri and appid from the packet header
            ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
            protoBuf.getInt();
            int uri = protoBuf.getInt();
            short appid = protoBuf.getShort();

            switch (uri) {
                // Only packets with this uri are converted, and all others are dropped without
                // logging. A new packet type needs its own case here.
                case 26869773: {
                    PPubBoardcastMsgReq s2u = new PPubBoardcastMsgReq();
                    s2u.unmarshall(msgBuf);
                    // The appid read from the packet header is used, not the request's mAppid.
                    PubMsgInfo s2uMsg = PubMsgHelper.protoBC2MsgInfo(s2u, appid, mUid);
                    s2uMsg.flag = 0xFFF;
                    mPullResult.add(s2uMsg);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Records the start of a pull with the user id, starting message id and limit.
     */
    private void historyStartEvent(long mid, long uid, int limit) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("mid", mid);
        params.put("limit", limit);
        LogRecordUtils.logEvent("hstyst", params);
    }

    /**
     * The elapsed time counts from just after the start event and covers the request, decoding and
     * parsing.
     */
    private void historySuccEvent(int count, long startTs) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("count", count);
        params.put("net", NetMonitor.detectNetwork(mPubMgr.getSDK().getContext()));
        params.put("time", (System.currentTimeMillis() - startTs));
        LogRecordUtils.logEvent("hstyss", params);
    }

    /**
     * Records the failure reason, which is the last rescode value, together with the current
     * network type.
     */
    private void historyFailEvent(int rescode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reason", rescode);
        params.put("net", NetMonitor.detectNetwork(mPubMgr.getSDK().getContext()));
        LogRecordUtils.logEvent("hstyer", params);
    }

}
