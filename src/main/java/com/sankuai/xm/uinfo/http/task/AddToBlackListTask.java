/*
 * Asks the server to put one user on the current user's blacklist and passes the result code to
 * UInfoMgr.onAddToBlackListRes. run builds a JSON body, posts it with the session headers and
 * reads rescode from the reply.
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
 * 加入黑名单
 * 结果：通过UInfoMgr返回操作结果
 */

public class AddToBlackListTask extends BaseTask
{
    private UInfoMgr mUInfoMgr = null;

    private long mMyUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    
    private long mUid = 0;

    /**
     * myUid, cookie and appid go into the u, ck and ai headers. uid is the user to blacklist.
     */
    public AddToBlackListTask(UInfoMgr uInfoMgr, long myUid, short appid, String cookie, long uid)
    {
        super("AddToBlackListTask");

        mUInfoMgr = uInfoMgr;

        mMyUid = myUid;
        mAppid = appid;
        mCookie = cookie;
        mUid = uid;
    }
    
    @Override
    public void run()
    {
        String url = UInfoConst.getUrl(15);
        try
        {
            JSONObject json = new JSONObject();
            // A uid of 0 or less leaves the body as an empty object.
            if(mUid > 0)
            {
                json.put("ruid", mUid);
            }
            UInfoLog.log("AddToBlackListTask.run, url=" + url + ", json=" + json.toString());

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u",
                    Long.toString(mMyUid)).header("ck", mCookie).header("ai", Short.toString(mAppid)).header("dt", Integer.toString(1)).send(
                    json.toString()).body();
            // A non-null reply reports the server's rescode and returns. The fallback below
            // therefore runs only on a null body or an exception.
            if (result != null)
            {
                UInfoLog.log("AddToBlackListTask.run, result=" + result);
                JSONObjectWrapper jsonResp = new JSONObjectWrapper(result);
                int resCode = jsonResp.getInt("rescode");
                mUInfoMgr.onAddToBlackListRes(resCode, mUid);
                return;
            }
        }
        catch (Exception e)
        {
            UInfoLog.error("AddToBlackListTask.run, e=" + e.getMessage());
        }

        // Any failure is reported as code 1 with the same uid.
        mUInfoMgr.onAddToBlackListRes(1, mUid);
    }
}
