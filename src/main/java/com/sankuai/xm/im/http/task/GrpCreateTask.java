/*
 * Creates a group on the server from a member list and reports the new group id to
 * GInfoHelper.onGrpCreateRes. run posts the creator's id plus the members as a JSON array, and on
 * rescode 0 reads the id from data.guid. Every other outcome, whether a non-zero rescode, a null
 * body or any exception, reports 1 with group id 0. In the callbacks sent here, 0 is the no-group
 * value.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群聊创建
 */
public class GrpCreateTask implements Runnable {
    /**
     * 群信息操作类
     */
    private GInfoHelper mHelper = null;
    /**
     * 用户id
     */
    private long mUid = 0;
    /**
     * 用户appid
     */
    private short mAppid = 0;
    /**
     * cookie
     */
    private String mCookie = null;
    /**
     * 群成员
     */
    private ArrayList<Long> mMembers = null;

    public GrpCreateTask(GInfoHelper helper, long uid, short appid, String cookie, ArrayList<Long> members) {
        mHelper = helper;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        // The list is copied, so the caller's later changes affect neither what is sent nor what
        // is reported. members must not be null.
        mMembers = new ArrayList<Long>(members);
    }

    @Override
    public void run() {
        createGroup();
    }

    /**
     * 创建群
     */
    private void createGroup() {
        String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(),
                101);
        try {
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            // The creator goes in "u" on its own; the member list is sent as given, whether or not
            // it includes mUid.
            json.put("ul", createJsonArray(mMembers));
            IMLog.log("GrpCreateTask.createGroup, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", (byte) 1).send(json.toString()).body();
            if (result != null) {
                IMLog.log("GrpCreateTask.createGroup, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                if (rescode == 0) {
                    long gid = jwrap.getJsonObjectWrapper("data").getLong("guid");
                    // The members are reported as requested; this reply is not checked for
                    // per-user failures the way the add-members task checks them.
                    mHelper.onGrpCreateRes(0, gid, mMembers);
                    return;
                }
            }
        } catch (Exception e) {
            IMLog.error("GrpCreateTask.createGroup, e=" + e.getMessage());
        }
        // 其他错误处理
        mHelper.onGrpCreateRes(1, 0, mMembers);
    }

    /**
     * 创建json array
     *
     * @param uids 用户id列表
     * @return json array
     */
    private JSONArray createJsonArray(ArrayList<Long> uids) {
        // One entry per id, in list order. Because ret is assigned before the loop, a failure
        // returns the entries added so far.
        JSONArray ret = null;
        try {
            ret = new JSONArray();
            for (Long uid : uids) {
                ret.put(uid);
            }
        } catch (Exception ex) {
            IMLog.error("GrpAddMembersTask.createJsonArray, ex=" + ex.getMessage());
        }
        return ret;
    }
}
