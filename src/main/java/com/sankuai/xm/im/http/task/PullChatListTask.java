/*
 * Fetches a page of chat-list records from the IM HTTP service, decodes them into MsgInfo objects
 * and hands a non-empty result to IMMgr.onPullChatList. Each entry of the reply's res array is a
 * Base64 string holding a PMsgChatListRes whose chats are raw packets; parseChatlist reads each
 * packet's header to choose a one-to-one or group decoder. Failed attempts are retried by
 * reposting this same Runnable on AsyncExecutor with growing delays, so mRetries carries state
 * across runs of one instance. Start, success and failure are recorded as the chatst, chatss and
 * chater events.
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
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.msgbox.PMsgChatListRes;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullChatListTask implements Runnable {
    private IMMgr mImMgr = null;
    private long mUid = 0;
    private short mAppid = 0;
    private long mStamp = 0;
    private int mOrder = 0;
    private int mOffset = 0;
    private int mLimit = 0;
    private String mCookie = null;
    private int mRetries = 0;
    /**
     * Delays in ms before the first and the second retry.
     */
    private int[] retry_times = new int[] {15000, 30000};

    public PullChatListTask(IMMgr mgr, long uid, short appid, long ts, int order, int offset, int limit, String cookie) {
        mImMgr = mgr;
        mUid = uid;
        mAppid = appid;
        mStamp = ts;
        mOrder = order;
        mOffset = offset;
        mLimit = limit;
        mCookie = cookie;
    }

    @Override
    public void run() {
        // Every run, including each retry, sends the offset given to the constructor.
        pullChatList(mOffset);
    }

    private void pullChatList(int offset) {
        long start = System.currentTimeMillis();
        int rescode = 1;
        String url = HttpConst.getUrl(mImMgr.getSDK().getLoginSDK().getUseTestEnv(), 2);
        LogRecordUtils.logEvent("chatst");

        try {
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            json.put("ai", mAppid);
            json.put("ts", mStamp);
            json.put("od", mOrder);
            json.put("os", offset);
            json.put("lm", mLimit);
            json.put("svid", 401);
            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(mUid)).header("ck", mCookie)
                    .header("ai", Short.toString(mAppid)).header("dt", (byte) 1)
                    .send(json.toString()).body();
            if (result != null) {
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                rescode = jwrap.getInt("rescode");
                if ( rescode == 0 ) {
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
                    JSONArray jsonRes = dataObj.getJsonArray("res");
                    if (jsonRes != null) {
                        // An empty res array counts as success with zero items, and onPullChatList
                        // is not called.
                        if (jsonRes.length() == 0) {
                            logSuccessEvent(0, start);
                            return;
                        }

                        List<MsgInfo> msgList = new ArrayList<MsgInfo>();
                        for ( int i = 0; i< jsonRes.length(); i++ ) {
                            String data = jsonRes.getString(i);
                            // Android's Base64.decode throws IllegalArgumentException on malformed
                            // input, which goes to the outer catch and leads to a retry.
                            byte[] buf = Base64.decode(data, Base64.DEFAULT);

                            if ( buf != null && buf.length != 0 ) {
                                PMsgChatListRes proto = new PMsgChatListRes();
                                // A record that fails to unmarshall is skipped while the remaining
                                // entries of the array are still processed.
                                try {
                                    proto.unmarshall(buf);
                                } catch (Exception pe) {
                                    IMLog.error("PullChatListTask.pullChatList, marshall error, e="+pe.toString());
                                    continue;
                                }

                                byte[][] chats = proto.getChats();
                                List<MsgInfo> ret = parseChatlist(chats);
                                if ( ret != null && ret.size() > 0) {
                                    msgList.addAll(ret);
                                }
                            } else {
                                IMLog.error("PullChatListTask.parseChatlist, json error, some thing wrong in server");
                            }
                        }

                        // count is the number of decoded messages, not the number of res entries.
                        logSuccessEvent(msgList.size(), start);

                        if (!msgList.isEmpty()) {
                            mImMgr.onPullChatList(msgList);
                        }

                        return;
                    }
                    logSuccessEvent(0, start);
                    return;
                } else if(rescode == 19 || rescode == 1000 || rescode == 20 || rescode == 24) {
                    logFailEvent(rescode);
                    return;
                }
            }
        } catch (Exception e) {
            IMLog.error("PullChatListTask.pullChatList, e=" + e.toString());
        }

        // Reached for a null body, a caught exception or any other non-zero rescode. With mRetries
        // 0 the task reposts itself after 15000 ms, with 1 after 30000 ms; the third failure logs
        // chater with rescode, which stays 1 unless the reply carried a different code.
        if (mRetries <= 1) {
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
            mRetries++;
        } else {
            logFailEvent(rescode);
        }
    }

    /**
     * Each packet starts with a 4-byte length, a 4-byte uri and a 2-byte appid, read big-endian by
     * ByteBuffer's default order; the uri selects PIMSendMsg or PIMSendGroupMsg, which unmarshalls
     * the whole buffer including that header. Empty packets, packets with other uris and packets
     * that throw are skipped, so the list can be shorter than the input and is never null.
     */
    private List<MsgInfo> parseChatlist(byte[][] msgs) {
        List<MsgInfo> msgList = new ArrayList<MsgInfo>();
        if (msgs == null || msgs.length == 0) {
            return msgList;
        }

        for (int i=0; i < msgs.length; i++) {
            byte[] msgBuf = msgs[i];
            if (msgBuf == null || msgBuf.length == 0) {
                IMLog.error("PullChatListTask.parseChatlist, some thing wrong in server");
                continue;
            }

            try {
                ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
                // The length is discarded; the read only advances the position to the uri.
                protoBuf.getInt(); //get len
                int uri = protoBuf.getInt();
                short appid = protoBuf.getShort();

                switch (uri) {
                    case 26279937:
                        PIMSendMsg immsg = new PIMSendMsg();
                        immsg.unmarshall(msgBuf);
                        msgList.add(IMMsgHelper.proto2MsgInfo(immsg, appid, mUid));
                        break;
                    case 26279939:
                        PIMSendGroupMsg grpMsg = new PIMSendGroupMsg();
                        grpMsg.unmarshall(msgBuf);
                        msgList.add(IMMsgHelper.grpMsg2MsgInfo(grpMsg, appid, mUid));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                IMLog.error("PullChatListTask.parseChatlist, excepiton="+e.getMessage());
            }
        }
        return msgList;
    }

    /**
     * retry 0 gives 15000 and 1 gives 30000; any value of 2 or more is clamped to 30000.
     */
    private int getRetryDelay(int retry) {
        return retry < 2 ? retry_times[retry] : retry_times[1];
    }

    /**
     * time is the wall-clock ms since pullChatList started, covering both the network call and
     * decoding.
     */
    private void logSuccessEvent(int count, long startTs) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", count);
        params.put("net", NetMonitor.detectNetwork(mImMgr.getSDK().getContext()));
        params.put("time", System.currentTimeMillis() - startTs);

        LogRecordUtils.logEvent("chatss", params);
    }

    private void logFailEvent(int rescode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("reason", rescode);
        params.put("net", NetMonitor.detectNetwork(mImMgr.getSDK().getContext()));

        LogRecordUtils.logEvent("chater", params);
    }
}
