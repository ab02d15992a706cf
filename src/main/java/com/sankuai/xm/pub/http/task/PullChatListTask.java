/*
 * Fetches the chat list from an HTTP endpoint and passes the decoded messages to
 * PubMgr.onPullChatList. run() calls pullChatList(), which posts a request carrying only headers.
 * It Base64-decodes each entry of data.message into a PMsgHistoryRes and collects what
 * parseChatlist() converts from its packets. On a null body, a non-zero rescode or a caught
 * exception, the same instance reschedules itself on AsyncExecutor, and mRetries chooses the delay
 * and caps the number of attempts.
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
import java.util.List;

import org.json.JSONArray;

public class PullChatListTask
  implements Runnable
{
  /**
   * Delays for the first and second retry; any later index reuses the second value.
   */
  private int[] retry_times = { 15000, 30000 };
  private short mAppid = 0;
  private String mCookie = null;
  private long mUid = 0L;
  /**
   * Counts the retries already scheduled. Because the task reposts itself, the count carries over
   * between runs of this instance.
   */
  private int mRetries = 0;
  private PubMgr pubMgr = null;

  public PullChatListTask(PubMgr mgr, long uid, short appid, String cookie)
  {
    this.pubMgr = mgr;
    this.mUid = uid;
    this.mAppid = appid;
    this.mCookie = cookie;
  }

  /**
   * Maps retry 0 to 15000, retry 1 to 30000, and any value from 2 up to 30000, so the index never
   * runs past the two-element array.
   */
  private int getRetryDelay(int retry)
  {
    if (retry < 2)
      return this.retry_times[retry];
    return this.retry_times[1];
  }

  /**
   * Never returns null: empty input gives an empty list. Each packet is parsed inside its own try,
   * so a malformed packet is logged and skipped without losing the others.
   */
  private List<PubMsgInfo> parseChatlist(byte[][] msgs)
  {
    List<PubMsgInfo> msgList = new ArrayList<>();
    if ((msgs == null) || (msgs.length == 0))
      return msgList;
    for (int i = 0; i < msgs.length; i++)
    {
      byte[] msgBuf = msgs[i];
      if ((msgBuf == null) || (msgBuf.length == 0))
      {
        PubLog.error("PullChatListTask.parseChatlist, some thing wrong in server");
        continue;
      }
      try
      {
        // Packet header: length, uri, app id
        ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
        // Skips the leading int; uri and appid follow in big-endian order. The header appid, not
        // mAppid, goes to the converters.
        protoBuf.getInt();
        int uri = protoBuf.getInt();
        short appid = protoBuf.getShort();
        switch (uri)
        {
        // Two uris are handled, each with its own request type and converter; packets with any
        // other uri are skipped.
        case 26869761:
          PPubSendMsgReq sendReq = new PPubSendMsgReq();
          sendReq.unmarshall(msgBuf);
          PubMsgInfo sendMsg = PubMsgHelper.protoMsgInfo(sendReq, appid, this.mUid);
          sendMsg.flag = 4095;
          msgList.add(sendMsg);
          break;
        case 26869777:
          PPubSendMsgKFReq kfReq = new PPubSendMsgKFReq();
          kfReq.unmarshall(msgBuf);
          PubMsgInfo kfMsg = PubMsgHelper.protoKFMsgInfo(kfReq, appid, this.mUid);
          kfMsg.flag = 4095;
          msgList.add(kfMsg);
          break;
        default:
          break;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        PubLog.error("PullChatListTask.parseChatlist, excepiton=" + e.getMessage());
      }
    }
    return msgList;
  }

  private void pullChatList()
  {
    String url = HttpConst.getUrl(this.pubMgr.getSDK().getLoginSDK().getUseTestEnv(), 113);
    try
    {
      HttpRequest.keepAlive(true);
      // No body is sent; user, cookie and appid travel only as headers.
      String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u", Long.toString(this.mUid)).header("ck", this.mCookie).header("ai", Short.toString(this.mAppid)).header("dt", Byte.valueOf((byte) 1)).body();
      if (result != null)
      {
        PubLog.log("PullChatListTask.pullChatList, result=" + result);
        JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
        int rescode = jwrap.getInt("rescode");
        if (rescode == 0)
        {
          JSONObjectWrapper data = jwrap.getJsonObjectWrapper("data");
          if ((data == null) || (data.length() == 0))
          {
            // An empty data object or an empty message array ends the pull with no callback and no
            // retry.
            PubLog.log("PullChatListTask.parseChatlist, chatlist size is 0");
            return;
          }
          JSONArray jsonRes = data.getJsonArray("message");
          if ((jsonRes == null) || (jsonRes.length() == 0))
          {
            PubLog.log("PullChatListTask.parseChatlist, chatlist size is 0");
            return;
          }
          List<PubMsgInfo> msgList = new ArrayList<>();
          for (int j = 0; j < jsonRes.length(); j++)
          {
            String encoded = jsonRes.getString(j);
            byte[] buf = Base64.decode(encoded, 0);
            if ((buf == null) || (buf.length == 0))
            {
              PubLog.error("PullChatListTask.parseChatlist, json error, some thing wrong in server");
              continue;
            }
            PMsgHistoryRes proto = new PMsgHistoryRes();
            try
            {
              // Unmarshalling has its own try, so a bad entry is skipped and the other entries are
              // still used.
              proto.unmarshall(buf);
            }
            catch (Exception pe)
            {
              PubLog.error("PullChatListTask.pullChatList, marshall error, e=" + pe.toString());
              continue;
            }
            byte[][] chats = proto.getMsgs();
            List<PubMsgInfo> parsed = parseChatlist(chats);
            if ((parsed != null) && (parsed.size() > 0))
              msgList.addAll(parsed);
          }
          // The manager is notified only when at least one message was decoded. If every entry
          // failed or held only unknown uris, nothing is reported and no retry follows.
          if (!msgList.isEmpty())
            this.pubMgr.onPullChatList(msgList);
          return;
        }
      }
    }
    catch (Exception e)
    {
      PubLog.error("PullChatListTask.pullChatList, e=" + e.toString());
    }
    // Retry at most twice with increasing delay
    if (this.mRetries <= 1)
    {
      // Trace: the first failure posts with 15000 and sets mRetries to 1. The second posts with
      // 30000 and sets it to 2. The third fails the check, so there are at most three attempts in
      // all.
      AsyncExecutor.getInstance().postDelay(this, getRetryDelay(this.mRetries));
      this.mRetries = (1 + this.mRetries);
    }
  }

  public void run()
  {
    pullChatList();
  }
}
