/*
 * Pulls one broadcast message by id from the server and feeds the decoded messages into the local
 * PubMgr. pullBCMsg posts user, app and message id as JSON to the endpoint for code 5. A
 * successful reply carries a "res" array of Base64 strings. Each string is a marshalled
 * PMsgHistoryRes whose inner message buffers go to parseOfflineMsgs, which keeps broadcast
 * messages, acks them per sender, then hands them to the history helper in one batch. A null body
 * reposts this same instance on AsyncExecutor, and no result callback is made on any path.
 */
package com.sankuai.xm.pub.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.proto.msgbox.PMsgHistoryRes;
import com.sankuai.xm.proto.pub.PPubBoardcastMsgReq;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullSingleBCMsgTask implements Runnable {
    private PubMgr				mPubMgr                = null;
    private long				mUid    			   = 0;
    private short 				mAppid				   = 0;
    private String 			    mCookie            	   = null;
    private long                  mMsgid               = 0;
    /**
     * Counts reposts made after a null body; it persists across runs because the same instance is
     * posted again.
     */
    private int					mRetries			   = 0;
    /**
     * Delays in milliseconds for the first, second and later retries.
     */
    private int[]               retry_times            = {1000, 3000, 5000};

    public PullSingleBCMsgTask(PubMgr mgr, long uid, short appid, String cookie, long msgid) {
        mPubMgr = mgr;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mMsgid = msgid;
    }

    @Override
    public void run() {
        pullBCMsg(mUid, mAppid, mMsgid);
    }

    private void pullBCMsg(long uid, short appid, long msgid) {
        // The URL is built before the try, so an exception raised here is not caught or logged by
        // this method.
        String url = HttpConst.getUrl(mPubMgr.getSDK().getLoginSDK().getUseTestEnv(), 5);
        try {
            JSONObject json = new JSONObject();
            json.put("u", uid);
            json.put("ai", appid);
            json.put("id", msgid);
            // svid is the same fixed value on every request.
            json.put("svid", 410);

            PubLog.log("PullOffLineMsgTask.pullBCMsg, url="+url+", json="+json.toString()+", uid="+mUid);

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).
                    connectTimeout(5000).readTimeout(5000).
                    header("Content-Type", "application/json").
                    header("charset", "utf-8").
                    header("u", Long.toString(mUid)).
                    header("ck", mCookie).
                    header("ai", Short.toString(mAppid)).
                    header("dt", Byte.valueOf((byte) 1)).
                    send(json.toString()).
                    body();

            if (result != null) {
                PubLog.log("PullOffLineMsgTask.pullBCMsg, result="+result);

                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");

                if (rescode == 0) {
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
                    JSONArray jsonRes = dataObj.getJsonArray("res");
                    // A missing or empty array ends the task silently, with nothing acked or
                    // delivered.
                    if(jsonRes == null || jsonRes.length() == 0 ){
                        return;
                    }

                    for(int i = 0; i < jsonRes.length(); i++){
                        String data = jsonRes.getString(i);
                        // All entries share one try block, so an exception while decoding one
                        // entry skips every entry after it.
                        byte[] buf = Base64.decode(data, Base64.DEFAULT);

                        PMsgHistoryRes proto = new PMsgHistoryRes();
                        proto.unmarshall(buf);
                        byte[][] msgs = proto.getMsgs();
                        parseOfflineMsgs(msgs);
                    }
                }
            } else {
                // Retry trace: the first null body reposts after getRetryDelay(0) = 1000 ms and
                // sets mRetries to 1, the second waits 3000 ms, and the third waits 5000 ms. A
                // fourth null body stops. The delay is computed before the increment, so the first
                // retry uses index 0.
                if(mRetries < 3){
                    AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
                    mRetries++;
                }
            }
        } catch (Exception e) {
            PubLog.error("PullOffLineMsgTask.pullBCMsg, e=" + e.getMessage());
        }
    }

    /**
     * A null array does nothing. Each buffer starts with a header that ByteBuffer reads
     * big-endian: one int that is skipped, an int uri and a short app id. Only one uri value is
     * handled, and other buffers are ignored.
     */
    private void parseOfflineMsgs(byte[][] msgs){
        if(msgs != null){
            HashMap<Long,ArrayList<Long>> uid2msgids = new HashMap<>();

            ArrayList<PubMsgInfo> imMsgList = new ArrayList<PubMsgInfo>();

            for(int i = 0; i < msgs.length; i++){
                byte[] msgBuf = msgs[i];
                ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
                protoBuf.getInt();
                int uri = protoBuf.getInt();
                short appid = protoBuf.getShort();
                switch (uri){
                    case 26869773:
                    {
                        PPubBoardcastMsgReq immsg = new PPubBoardcastMsgReq();
                        // unmarshall gets the original array, so the header reads above, which
                        // only moved the ByteBuffer's position, do not consume anything from it.
                        immsg.unmarshall(msgBuf);
                        PubMsgInfo msgInfo = PubMsgHelper.protoBC2MsgInfo(immsg, appid, mUid);
                        // flag is overwritten with the same fixed mask on every message handled
                        // here.
                        msgInfo .flag = 0xFFF;
                        imMsgList.add(msgInfo);

                        long fromUid = immsg.getFromUid();
                        long msgId = immsg.getMsgId();

                        // Groups message ids by sender. For example, ids 7 and 9 from sender A and
                        // 8 from sender B give {A:[7,9], B:[8]}.
                        if(uid2msgids.containsKey(fromUid)){
                            ArrayList<Long> msgids = uid2msgids.get(fromUid);
                            msgids.add(msgId);
                        } else {
                            ArrayList<Long> msgids = new ArrayList<Long>();
                            msgids.add(msgId);
                            uid2msgids.put(fromUid, msgids);
                        }
                    } break;
                }
            }
            if(!uid2msgids.isEmpty()){
                Iterator<Map.Entry<Long,ArrayList<Long>>> it = uid2msgids.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry<Long,ArrayList<Long>> e = it.next();
                    long uid = e.getKey();
                    ArrayList<Long> val =  e.getValue();
                    // One ack call per sender, each with that sender's ids.
                    mPubMgr.ackPubMsgs(val, true);
                }
            }
            // Acks go out before delivery to the history helper, and the list keeps the order in
            // which the buffers arrived.
            if(!imMsgList.isEmpty()){
                mPubMgr.getHistoryMsgHelper().onSingleBCMsg(imMsgList);
            }
        }
    }

    /**
     * 0 gives 1000, 1 gives 3000, and 2 or more gives 5000.
     */
    private int getRetryDelay(int retry){
        return retry < 2 ? retry_times[retry] : retry_times[2];
    }
}
