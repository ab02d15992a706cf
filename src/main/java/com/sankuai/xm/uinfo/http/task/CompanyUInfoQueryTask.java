/*
 * Fetches company-side extended user info for a set of uids and hands the reply to UInfoMgr. The
 * uids come from one of two places. By default, initData drains the manager's pending-request set
 * at the start of run. Alternatively, setQueryBatchUinfos supplies a list; it must be called
 * before run, and it sets a batch flag that makes initData skip the pending set. That flag is
 * passed with every callback. A code of 200 goes to updateOtherExtendInfo; any other code, a null
 * body or an exception goes to notifyQueryCompanyUInfo with code 1.
 */
package com.sankuai.xm.uinfo.http.task;

import android.text.TextUtils;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.base.util.ConcurrentHashSet;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyUInfoQueryTask extends BaseTask {

    private UInfoMgr mUInfoMgr = null;
    /**
     * Both initData and setQueryBatchUinfos append here, so two calls to setQueryBatchUinfos send
     * both lists one after the other, duplicates included.
     */
    private List<Long> uids = new ArrayList<>();
    private short mAppid = 0;
    private String mCookie = null;
    private long myUid = 0;
    /**
     * Set only by setQueryBatchUinfos; while true, initData leaves the manager's pending set
     * untouched.
     */
    private boolean mIsBatchQueryCallBack = false;
    /**
     * Passed to notifyQueryCompanyUInfo on failure; nothing in this class puts entries into it.
     */
    private HashMap<Long, String> extendInfos = new HashMap<>();

    public CompanyUInfoQueryTask(UInfoMgr mgr, long myuid, short appid, String cookie) {
        super("CompanyUInfoQueryTask");
        mUInfoMgr = mgr;
        mAppid = appid;
        mCookie = cookie;
        myUid = myuid;
    }

    private void initData() {
        // In the default mode, the pending uids are copied into uids and the set is cleared, but
        // only when it exists and has entries.
        if (!mIsBatchQueryCallBack) {
            ConcurrentHashSet<Long> tmp = mUInfoMgr.getQueryCompanyUInfoRequests(true);
            if (tmp != null && !tmp.isEmpty()) {
                for (Iterator<Long> it = tmp.iterator(); it.hasNext(); ) {
                    uids.add(it.next());
                }
                tmp.clear();
            }
        }
    }

    /**
     * Must be called before run, because run reads the flag in initData and in both callbacks.
     */
    public void setQueryBatchUinfos(List<Long> uids) {
        this.uids.addAll(uids);
        mIsBatchQueryCallBack = true;
    }

    @Override
    public void run() {
        super.run();
        String url = UInfoConst.getUrl(19);
        UInfoLog.log("CompanyUInfoQueryTask.run, url=" + url);

        try {
            // Runs inside the try, so a failure while draining the pending set is reported as code
            // 1, like a network error.
            initData();
            JSONArray jarr = createJsonArray();

            JSONObject json = new JSONObject();
            // With no uids, createJsonArray returns null and org.json's put with null leaves
            // targetUids out, so the body is just {}.
            json.put("targetUids", jarr);

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url)
                    .connectTimeout(5 * 1000)
                    .readTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(myUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", Integer.toString(1))
                    .send(json.toString())
                    .body();
            if (result != null) {
                UInfoLog.log("CompanyUInfoQueryTask.run, result=" + result);
                JSONObjectWrapper wrapper = new JSONObjectWrapper(result);
                int resCode = wrapper.getInt("code");
                // This endpoint signals success with 200 under the key code, not rescode 0.
                if (resCode == 200) {

                    JSONObjectWrapper items = new JSONObjectWrapper(wrapper.getJsonObject("data"));

                    if (items != null && !TextUtils.isEmpty(items.toString())) {

                        mUInfoMgr.updateOtherExtendInfo(uids, items, mIsBatchQueryCallBack);
                    }


                } else {
                    if (mUInfoMgr != null) {
                        mUInfoMgr.notifyQueryCompanyUInfo(1, extendInfos, mIsBatchQueryCallBack);
                    }
                }
                // Returns after any parsed reply, so the fallback below runs only for a null body
                // or an exception.
                return;
            }
        } catch (Exception e) {
            UInfoLog.error("CompanyUInfoQueryTask.run, e=" + e.getMessage());
        }

        if (mUInfoMgr != null) {
            mUInfoMgr.notifyQueryCompanyUInfo(1, extendInfos, mIsBatchQueryCallBack);
        }
    }


    /**
     * Copies uids into a JSONArray by index, so [12, 34] becomes [12,34]; returns null when uids
     * is empty or a JSONException occurs.
     */
    private JSONArray createJsonArray() {
        JSONArray array = null;
        if (uids != null && !uids.isEmpty()) {
            try {
                array = new JSONArray();
                int count = 0;
                for (Iterator<Long> it = uids.iterator(); it.hasNext(); ) {
                    long uid = it.next();
                    array.put(count, uid);
                    count++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }
        }

        return array;
    }

}
