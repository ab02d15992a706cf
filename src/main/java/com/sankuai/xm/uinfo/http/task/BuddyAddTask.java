/*
 * Sends an add request for one buddy to the server and passes the result code to
 * UInfoMgr.onAddBuddyRes. run builds a body with the target uid in r_uids, the own uid under u and
 * opt set to add. It posts that body with the session headers and reads rescode from the reply.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加Buddy任务，包含：请求，处理后回调
 * 从输入到执行，再到输出结果的过程if handled by this task
 * 
 */

public class BuddyAddTask extends BaseTask
{
    private UInfoMgr mUInfoMgr = null;

    private long mMyUid = 0;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;

    public BuddyAddTask(UInfoMgr uInfoMgr, long myuid, long uid, short appid, String cookie)
    {
        super("QueryUInfoTask");

        mUInfoMgr = uInfoMgr;

        mMyUid = myuid;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
    }

    @Override
    public void run()
    {
        super.run();

        String url = UInfoConst.getUrl(2);
        try
        {
            JSONArray jarr = new JSONArray();
            // r_uids is a one-element array, so one call handles one buddy.
            jarr.put(0, mUid);

            JSONObject json = new JSONObject();
            json.put("r_uids", jarr);
            json.put("u", mMyUid);
            json.put("opt", "add");

            UInfoLog.log("AddBuddyTask.run, url=" + url + ", json=" + json.toString());

            HttpRequest.keepAlive(true);
            // Both timeouts are 5000 ms. The u, ck, ai and dt headers carry the own uid, the
            // cookie, the appid and the fixed value 1.
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u",
                    Long.toString(mMyUid)).header("ck", mCookie).header("ai", Short.toString(mAppid)).header("dt", Integer.toString(1)).send(
                    json.toString()).body();
            // On a non-null body the server's rescode is reported and run returns. A null body or
            // any exception falls through to code 1 below.
            if (result != null)
            {
                UInfoLog.log("AddBuddyTask.run, result=" + result);
                JSONObjectWrapper jsonResp = new JSONObjectWrapper(result);
                int rescode = jsonResp.getInt("rescode");
                mUInfoMgr.onAddBuddyRes(rescode, mUid);
                return;
            }
        }
        catch (Exception e)
        {
            UInfoLog.error("AddBuddyTask.run, e=" + e.getMessage());
        }

        mUInfoMgr.onAddBuddyRes(1, mUid);
    }
}
