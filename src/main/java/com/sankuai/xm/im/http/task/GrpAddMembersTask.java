/*
 * Asks the server to add users to a group and reports which of them were added to
 * GInfoHelper.onGrpMemberAddRes. The constructor copies the requested ids, and run sends the group
 * id with that list. On rescode 0 it removes every id the server returns in "failedlist" before
 * reporting success. Any other rescode, a null body or an exception reports 1 with the list as it
 * stands, which is the full request unless the failure came while ids were being removed.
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
 * 群聊邀请人加入群聊
 */
public class GrpAddMembersTask implements Runnable {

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
     * 群id
     */
    private long mGid = 0;

    /**
     * 待添加群成员
     */
    private ArrayList<Long> mUids = null;

    public GrpAddMembersTask(GInfoHelper helper, long uid, short appid, String cookie, long gid, ArrayList<Long> adds) {
        mHelper = helper;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mGid = gid;
        // A null list becomes an empty one, so the request then carries an empty "ul" array.
        if (adds != null) {
            mUids = new ArrayList<Long>(adds);
        } else {
            mUids = new ArrayList<Long>();
        }
    }

    @Override
    public void run() {
        addGrpMembers();
    }

    /**
     * 群成员添加
     */
    private void addGrpMembers() {
        String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(),
                107);
        try {
            JSONObject json = new JSONObject();
            json.put("g", mGid);
            // The array is built from the copy in mUids, in list order.
            JSONArray jarr = createJsonArray(mUids);
            json.put("ul", jarr);
            IMLog.log("GrpAddMembersTask.addGrpMembers, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            HttpRequest.keepAlive(true);
            // Device type is fixed at 1 here rather than taken from a constructor argument.
            String result = HttpRequest.post(url).connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", (byte) 1).send(json.toString()).body();

            if (result != null) {
                IMLog.log("GrpAddMembersTask.addGrpMembers, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                if (rescode == 0) {
                    // 从待添加成员中去掉添加失败的用户
                    JSONArray data = jwrap.getJsonArray("failedlist");
                    long failUid = 0;
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            failUid = data.getLong(i);
                            // Long.valueOf makes remove work by value, not by index, and it
                            // removes only the first match. Example: requested [5,6,7] with
                            // failedlist [6] reports [5,7]; an id requested twice would keep one
                            // copy.
                            if (mUids.contains(failUid)) {
                                mUids.remove(Long.valueOf(failUid));
                            }
                        }
                    }
                    // On success the reported list is the requested ids minus those the server
                    // marked as failed.
                    mHelper.onGrpMemberAddRes(0, mGid, mUids);
                    return;
                }
            }
        } catch (Exception e) {
            IMLog.error("GrpAddMembersTask.addGrpMembers, e=" + e.getMessage());
        }
        // 其他错误处理
        mHelper.onGrpMemberAddRes(1, mGid, mUids);
    }

    /**
     * 创建json array
     *
     * @param uids 用户id列表
     * @return json array
     */
    private JSONArray createJsonArray(ArrayList<Long> uids) {
        // ret is assigned before the loop, so a failure part-way returns the entries appended so
        // far instead of null.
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
