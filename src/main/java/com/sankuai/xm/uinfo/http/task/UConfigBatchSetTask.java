/*
 * Uploads a batch of configuration items, each a key1/key2/value triple, in one POST. It reports
 * the server's rescode with the same item list to onSetConfigsRes. A null or empty list is
 * answered with code 1 without contacting the server. The device-type header comes from the caller
 * rather than a fixed 1, and the read timeout is 20 seconds instead of 5.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.task.HttpBaseTask;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UConfigItem;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量设置配置项
 */
public class UConfigBatchSetTask extends HttpBaseTask {

    private UInfoMgr mUInfoMgr = null;
    private long mUid = 0;
    private short mAppid = 0;
    private byte mDeviceType = 0;
    private String mCookie = null;
    /**
     * Held by reference and handed back in every callback, including the rejection case, where it
     * may be null.
     */
    private ArrayList<UConfigItem> mItems = null;

    public UConfigBatchSetTask(UInfoMgr mgr, long uid, short appid, byte deviceType, String cookie,
                               ArrayList<UConfigItem> items) {
        super("UConfigBatchSetTask");
        mUInfoMgr = mgr;
        mUid = uid;
        mAppid = appid;
        mDeviceType = deviceType;
        mCookie = cookie;
        mItems = items;
    }

    @Override
    public void run() {
        super.run();

        if (mItems == null || mItems.isEmpty()) {
            mUInfoMgr.onSetConfigsRes(1, mItems);
            return;
        }

        String url = UInfoConst.getUrl(17);
        try {
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            // Items keep their list order: (a, b, 1) and (a, c, 2) become configs
            // [{k1:a,k2:b,v:1},{k1:a,k2:c,v:2}].
            JSONArray configs = new JSONArray();
            for (int i = 0; i < mItems.size(); i++) {
                JSONObject tmp = new JSONObject();
                UConfigItem item = mItems.get(i);
                tmp.put("k1", item.key1);
                tmp.put("k2", item.key2);
                tmp.put("v", item.value);
                configs.put(tmp);
            }
            json.put("configs", configs);

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url)
                    .connectTimeout(5 * 1000)
                    .readTimeout(20 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", Byte.toString(mDeviceType))
                    .send(json.toString())
                    .body();
            // Logged after the request, so the line shows the reply next to the full request body;
            // result is null when no body came back.
            UInfoLog.log("UConfigBatchSetTask.run, result=" + result + ", url=" + url + ", json=" + json.toString());

            if (result != null) {
                JSONObjectWrapper wrapper = new JSONObjectWrapper(result);
                int resCode = wrapper.getInt("rescode");
                // Any rescode, zero or not, reaches the manager unchanged.
                mUInfoMgr.onSetConfigsRes(resCode, mItems);
                return;
            }
        } catch (Exception ex) {
            UInfoLog.error("UConfigBatchSetTask.run, ex=" + ex.getMessage());
        }

        // Reached on a null body or an exception: code 1 with the same items.
        mUInfoMgr.onSetConfigsRes(1, mItems);
    }
}
