/*
 * Posts a new name for another user to the server and passes the result to
 * UInfoMgr.onRemarkBuddyRes together with the uid and the name. The body carries the target uid as
 * ru and the name as nn. Session data goes in the headers.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONObject;

/**
 * 设置remark任务，包含：请求，处理后回调
 * 从输入到执行，再到输出结果的过程if handled by this task
 */

public class BuddyRemarkTask extends BaseTask
{
    private UInfoMgr mUInfoMgr = null;

    private long mMyUid = 0;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    
    private String mNickname = null;

    /**
     * myuid, appid and cookie go only into the headers. uid and nickname form the body.
     */
    public BuddyRemarkTask(UInfoMgr uInfoMgr, long myuid, long uid, short appid, String cookie, String nickname)
    {
        super("BuddyRemarkTask");

        mUInfoMgr = uInfoMgr;

        mMyUid = myuid;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mNickname = nickname;
    }

    @Override
    public void run()
    {
        String url = UInfoConst.getUrl(10);
        try
        {
            JSONObject json = new JSONObject();
            json.put("ru", mUid);
            json.put("nn", mNickname);
            
            UInfoLog.log("BuddyRemarkTask.run, url=" + url + ", json=" + json.toString());

            HttpRequest.keepAlive(true);
            // Both timeouts are 5000 ms, so a server that does not answer ends in the catch below
            // and the code 1 callback.
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u",
                    Long.toString(mMyUid)).header("ck", mCookie).header("ai", Short.toString(mAppid)).header("dt", Integer.toString(1)).send(
                    json.toString()).body();
            // A reply passes the server's rescode on and returns. The callback below therefore
            // fires only on a null body or an exception.
            if (result != null)
            {
                UInfoLog.log("BuddyRemarkTask.run, result=" + result);
                JSONObjectWrapper jsonResp = new JSONObjectWrapper(result);
                int rescode = jsonResp.getInt("rescode");
                mUInfoMgr.onRemarkBuddyRes(rescode, mUid, mNickname);
                return;
            }
        }
        catch (Exception e)
        {
            UInfoLog.error("BuddyRemarkTask.run, e=" + e.getMessage());
        }

        mUInfoMgr.onRemarkBuddyRes(1, mUid, mNickname);
    }
}
