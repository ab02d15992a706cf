/*
 * Fetches broadcast messages for a list of ids from an HTTP endpoint and hands them to the history
 * helper. run() checks the id list and then calls pullHistory(). pullHistory() posts a JSON body,
 * Base64-decodes each entry of data.res into a PMsgHistoryRes, and passes its packets to
 * parseHistoryMsgs(), which appends converted messages to mPullResult. On success the combined
 * list goes to onPullBCMsg. On a null body, a non-zero rescode or any caught exception, a
 * CBOnQueryBCMessageResTask carrying 1 is posted to PubWorker instead.
 */
package com.sankuai.xm.pub.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PullBCMsgByTimeTask
  implements Runnable
{
  private PubMgr mPubMgr = null;
  private long mUid = 0L;
  private short mAppid = 0;
  private long mStamp = 0L;
  private int mOrder = 0;
  private int mLimit = 0;
  private String mCookie = null;
  /**
   * Sent as the "ps" array; when this is null or empty, run() returns without a request or any
   * callback.
   */
  private ArrayList<Long> mPudIds = null;
  /**
   * Filled by every decoded response entry, so the callback receives one combined list.
   */
  private ArrayList<PubMsgInfo> mPullResult = new ArrayList<>();

  public PullBCMsgByTimeTask(PubMgr mgr, long uid, short appid, long ts, int order, int limit, String cookie, ArrayList<Long> ids)
  {
    this.mPubMgr = mgr;
    this.mUid = uid;
    this.mAppid = appid;
    this.mStamp = ts;
    this.mOrder = order;
    this.mLimit = limit;
    this.mCookie = cookie;
    this.mPudIds = ids;
  }

  /**
   * Builds [{"u":id}, ...] in list order, e.g. ids [7, 9] give [{"u":7},{"u":9}]. The array exists
   * before the loop, so if a put throws, the entries added so far are still returned.
   */
  private JSONArray createJsonArray(ArrayList<Long> ids)
  {
    JSONArray ret = null;
    try
    {
      ret = new JSONArray();
      int i = 0;
      while (i < ids.size())
      {
        JSONObject idObj = new JSONObject();
        idObj.put("u", ids.get(i));
        ret.put(idObj);
        i++;
      }
    }
    catch (Exception e)
    {
      PubLog.error("PullBCMsgByTimeTask.createJsonArray, ex=" + e.getMessage());
    }
    return ret;
  }

  private void parseHistoryMsgs(byte[][] msgs)
  {
    if (msgs == null)
      return;
    for (int i = 0; i < msgs.length; i++)
    {
      byte[] msgBuf = msgs[i];
      // Packet header: length, uri, app id
      ByteBuffer protoBuf = ByteBuffer.wrap(msgBuf);
      // The leading int is read only to skip it. ByteBuffer reads big-endian by default, so uri
      // comes from bytes 4-7 and appid from bytes 8-9. A buffer shorter than 10 bytes throws, and
      // the exception ends in pullHistory's catch.
      protoBuf.getInt();
      int uri = protoBuf.getInt();
      short appid = protoBuf.getShort();
      switch (uri)
      {
      // Only this uri is converted, and packets with other uris are dropped. The converter gets
      // the appid from the packet header, not mAppid.
      case 26869773:
        PPubBoardcastMsgReq bcReq = new PPubBoardcastMsgReq();
        bcReq.unmarshall(msgBuf);
        PubMsgInfo bcMsg = PubMsgHelper.protoBC2MsgInfo(bcReq, appid, this.mUid);
        bcMsg.flag = 4095;
        this.mPullResult.add(bcMsg);
        break;
      default:
        break;
      }
    }
  }

  private void pullHistory()
  {
    String url = HttpConst.getUrl(this.mPubMgr.getSDK().getLoginSDK().getUseTestEnv(), 4);
    try
    {
      JSONObject json = new JSONObject();
      json.put("u", this.mUid);
      json.put("ai", this.mAppid);
      json.put("ts", this.mStamp);
      json.put("lm", this.mLimit);
      json.put("svid", 410);
      json.put("ps", createJsonArray(this.mPudIds));
      PubLog.log("PullBCMsgByTimeTask.pullHistory, url=" + url + ", json=" + json.toString() + ", uid=" + this.mUid);
      HttpRequest.keepAlive(true);
      String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u", Long.toString(this.mUid)).header("ck", this.mCookie).header("ai", Short.toString(this.mAppid)).header("dt", Byte.valueOf((byte) 1)).send(json.toString()).body();
      if (result != null)
      {
        PubLog.log("PullBCMsgByTimeTask.pullHistory, result=" + result);
        JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
        int rescode = jwrap.getInt("rescode");
        if (rescode == 0)
        {
          JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
          JSONArray jsonRes = dataObj.getJsonArray("res");
          // A successful reply with no entries still takes the success callback, with null instead
          // of an empty list.
          if ((jsonRes == null) || (jsonRes.length() == 0))
          {
            this.mPubMgr.getHistoryMsgHelper().onPullBCMsg(null);
            return;
          }
          for (int j = 0; j < jsonRes.length(); j++)
          {
            // Flag 0 is Base64.DEFAULT. If any entry fails to decode, the whole pull goes to the
            // failure path, and entries already parsed are never reported.
            byte[] buf = Base64.decode(jsonRes.getString(j), 0);
            PMsgHistoryRes proto = new PMsgHistoryRes();
            proto.unmarshall(buf);
            byte[][] msgs = proto.getMsgs();
            parseHistoryMsgs(msgs);
          }
          dataObj.getInt("next");
          this.mPubMgr.getHistoryMsgHelper().onPullBCMsg(this.mPullResult);
          return;
        }
      }
    }
    catch (Exception e)
    {
      PubLog.error("PullBCMsgByTimeTask.pullHistory, e=" + e.getMessage());
    }
    // Failure is reported through PubWorker, not through the history helper that the success path
    // uses.
    CBOnQueryBCMessageResTask cbTask = new CBOnQueryBCMessageResTask(this.mPubMgr, 1, null);
    PubWorker.getInstance().post(cbTask);
  }

  public void run()
  {
    if ((this.mPudIds == null) || (this.mPudIds.isEmpty()))
      return;
    pullHistory();
  }
}
