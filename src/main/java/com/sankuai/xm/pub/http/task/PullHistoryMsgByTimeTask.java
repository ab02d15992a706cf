/*
 * Pulls message history for a public account from the timestamp mStamp and reports it through
 * onPullHistoryMsg(code, list). run() chooses the route: pullHistory() when mPeerUid is 0,
 * otherwise pullKFHistory(), which also sends the peer uid. Both routes post a JSON body,
 * Base64-decode each entry of data.res into a PMsgHistoryRes, and pass its packets to
 * parseHistoryMsgs(), which appends converted messages to mPullResult. Code 0 with the list means
 * messages were found, and 0 with null means no entries. Code 1 with null covers a null body, a
 * non-zero rescode or a caught exception.
 */
package com.sankuai.xm.pub.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PullHistoryMsgByTimeTask
  implements Runnable
{
  private PubMgr mPubMgr = null;
  private long mUid = 0L;
  private short mAppid = 0;
  private long mStamp = 0L;
  private int mLimit = 0;
  private String mCookie = null;
  private long mPubId = 0L;
  /**
   * A value of 0 makes run() use pullHistory(); any other value selects pullKFHistory() and is
   * sent as "pu".
   */
  private long mPeerUid = 0L;
  /**
   * Shared by both routes and filled across all response entries before the single success
   * callback.
   */
  private ArrayList<PubMsgInfo> mPullResult = new ArrayList<>();

  public PullHistoryMsgByTimeTask(PubMgr mgr, long uid, short appid, long ts, long pubId, long peerUid, int limit, String cookie)
  {
    this.mPubMgr = mgr;
    this.mUid = uid;
    this.mAppid = appid;
    this.mStamp = ts;
    this.mLimit = limit;
    this.mCookie = cookie;
    this.mPubId = pubId;
    this.mPeerUid = peerUid;
  }

  /**
   * Wraps the single pub id in an array, e.g. pubId 42 gives [{"u":42}]. The array is created
   * before the put, so a throwing put returns it empty rather than null.
   */
  private JSONArray createJsonArray(long pubId)
  {
    ArrayList<Long> uids = new ArrayList<>();
    uids.add(Long.valueOf(pubId));
    JSONArray ret = null;
    try
    {
      ret = new JSONArray();
      for (Long uid : uids)
      {
        JSONObject uidObj = new JSONObject();
        uidObj.put("u", uid.longValue());
        ret.put(uidObj);
      }
    }
    catch (Exception e)
    {
      PubLog.error("PullHistoryMsgByTimeTask.createJsonArray, ex=" + e.getMessage());
    }
    return ret;
  }

  /**
   * Gives {"u":pubId} for the "pa" field of the KF request, or null if the put throws.
   */
  private JSONObject createJsonObject(long pubId)
  {
    try
    {
      JSONObject pubObj = new JSONObject();
      pubObj.put("u", pubId);
      return pubObj;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  private void parseHistoryMsgs(byte[][] msgs)
  {
    if (msgs == null)
      return;
    for (int i = 0; i < msgs.length; i++)
    {
      byte[] msgBuf = msgs[i];
      // Null or empty packets are logged and skipped, so one bad slot does not stop the loop over
      // the rest.
      if ((msgBuf == null) || (msgBuf.length == 0))
      {
        PubLog.error("PullHistoryMsgByTimeTask.parseHistoryMsgs, get empty packet");
      }
      else
      {
        // Packet header: length, uri, app id
        ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
        // Skips the leading int, then reads uri and appid big-endian. A packet shorter than 10
        // bytes throws out of this method into the caller's catch, and the caller then reports
        // code 1.
        protoBuf.getInt();
        int uri = protoBuf.getInt();
        short appid = protoBuf.getShort();
        switch (uri)
        {
        // Placing default first does not change matching. It still takes only uris not named
        // below, and the last case falls out of the switch without a break.
        default:
          break;
        case 26869761:
          PPubSendMsgReq sendReq = new PPubSendMsgReq();
          sendReq.unmarshall(msgBuf);
          PubMsgInfo sendMsg = PubMsgHelper.protoMsgInfo(sendReq, appid, this.mUid);
          // When dir is 1, the status from the converter is replaced with 9 before the message is
          // stored; other directions keep the converter's status.
          if (sendMsg.dir == 1)
            sendMsg.msgStatus = 9;
          sendMsg.flag = 4095;
          this.mPullResult.add(sendMsg);
          break;
        case 26869777:
          PPubSendMsgKFReq kfReq = new PPubSendMsgKFReq();
          kfReq.unmarshall(msgBuf);
          PubMsgInfo kfMsg = PubMsgHelper.protoKFMsgInfo(kfReq, appid, this.mUid);
          if (kfMsg.dir == 1)
            kfMsg.msgStatus = 9;
          kfMsg.flag = 4095;
          this.mPullResult.add(kfMsg);
        }
      }
    }
  }

  private void pullHistory()
  {
    // The endpoint depends on whether the login SDK uses the test environment; pullKFHistory uses
    // a different endpoint code.
    String url = HttpConst.getUrl(this.mPubMgr.getSDK().getLoginSDK().getUseTestEnv(), 3);
    try
    {
      JSONObject json = new JSONObject();
      json.put("u", this.mUid);
      json.put("ai", this.mAppid);
      // The pub id goes in as a one-element array under "ps". The KF route sends it instead as an
      // object under "pa", together with "pu".
      json.put("ps", createJsonArray(this.mPubId));
      json.put("ts", this.mStamp);
      json.put("lm", this.mLimit);
      json.put("svid", 410);
      PubLog.log("PullHistoryMsgByTimeTask.pullHistory, url=" + url + ", json=" + json.toString() + ", uid=" + this.mUid);
      HttpRequest.keepAlive(true);
      String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u", Long.toString(this.mUid)).header("ck", this.mCookie).header("ai", Short.toString(this.mAppid)).header("dt", Byte.valueOf((byte) 1)).send(json.toString()).body();
      if (result != null)
      {
        PubLog.log("PullHistoryMsgByTimeTask.pullHistory, result=" + result);
        JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
        int rescode = jwrap.getInt("rescode");
        if (rescode == 0)
        {
          JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
          JSONArray jsonRes = dataObj.getJsonArray("res");
          if ((jsonRes == null) || (jsonRes.length() == 0))
          {
            // When there are no entries, success is reported as code 0 with null, not with an
            // empty list.
            this.mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(0, null);
            return;
          }
          for (int j = 0; j < jsonRes.length(); j++)
          {
            // Flag 0 is Base64.DEFAULT. An entry that fails to decode or unmarshal throws, and
            // messages already parsed are then not reported.
            byte[] buf = Base64.decode(jsonRes.getString(j), 0);
            PMsgHistoryRes proto = new PMsgHistoryRes();
            proto.unmarshall(buf);
            byte[][] msgs = proto.getMsgs();
            parseHistoryMsgs(msgs);
          }
          dataObj.getInt("next");
          this.mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(0, this.mPullResult);
          return;
        }
      }
    }
    catch (Exception e)
    {
      PubLog.error("PullHistoryMsgByTimeTask.pullHistory, e=" + e.getMessage());
    }
    // Reached after a null body, a non-zero rescode or a caught exception.
    this.mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(1, null);
  }

  private void pullKFHistory()
  {
    String url = HttpConst.getUrl(this.mPubMgr.getSDK().getLoginSDK().getUseTestEnv(), 6);
    try
    {
      JSONObject json = new JSONObject();
      json.put("u", this.mUid);
      json.put("ai", this.mAppid);
      json.put("ts", this.mStamp);
      json.put("pa", createJsonObject(this.mPubId));
      json.put("pu", this.mPeerUid);
      json.put("lm", this.mLimit);
      json.put("svid", 410);
      PubLog.log("PullHistoryMsgByTimeTask.pullKFHistory, url=" + url + ", json=" + json.toString() + ", uid=" + this.mUid);
      HttpRequest.keepAlive(true);
      // Same headers and timeouts as pullHistory; only the endpoint and the body fields differ.
      String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u", Long.toString(this.mUid)).header("ck", this.mCookie).header("ai", Short.toString(this.mAppid)).header("dt", Byte.valueOf((byte) 1)).send(json.toString()).body();
      if (result != null)
      {
        PubLog.log("PullHistoryMsgByTimeTask.pullKFHistory, result=" + result);
        JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
        int rescode = jwrap.getInt("rescode");
        if (rescode == 0)
        {
          JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
          JSONArray jsonRes = dataObj.getJsonArray("res");
          // As in pullHistory, an empty result still counts as success, with a null list.
          if ((jsonRes != null) && (jsonRes.length() != 0))
          {
            for (int j = 0; j < jsonRes.length(); j++)
            {
              byte[] buf = Base64.decode(jsonRes.getString(j), 0);
              PMsgHistoryRes proto = new PMsgHistoryRes();
              proto.unmarshall(buf);
              byte[][] msgs = proto.getMsgs();
              parseHistoryMsgs(msgs);
            }
            dataObj.getInt("next");
            this.mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(0, this.mPullResult);
          }
          else
            this.mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(0, null);
          return;
        }
      }
    }
    catch (Exception e)
    {
      PubLog.error("PullHistoryMsgByTimeTask.pullHistory, e=" + e.getMessage());
    }
    // Same failure report as pullHistory: code 1 with no list.
    this.mPubMgr.getHistoryMsgHelper().onPullHistoryMsg(1, null);
  }

  public void run()
  {
    // A peer uid of 0 selects the plain history route; any other value selects the KF route.
    if (this.mPeerUid == 0L)
    {
      pullHistory();
      return;
    }
    pullKFHistory();
  }
}
