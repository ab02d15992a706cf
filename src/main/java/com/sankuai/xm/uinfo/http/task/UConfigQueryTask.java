/*
 * Fetches the user's configuration items for a given version. It flattens the server's nested data
 * object into UConfigItem key1/key2/value triples and passes them to onQueryConfigRes. The
 * uconf_version entry is not an item: it replaces mVersion, so the success callback carries the
 * server's version rather than the one sent. A nonzero rescode is forwarded with a null list; a
 * null body or an exception reports code 1.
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
import java.util.Iterator;

import org.json.JSONObject;

public class UConfigQueryTask extends HttpBaseTask {

    private UInfoMgr mUInfoMgr = null;
    private long mUid = 0;
    private short mAppid = 0;
    private byte mDeviceType = 0;
    private String mCookie = null;
    /**
     * Starts as the version sent in the request and may be overwritten while parsing; every
     * callback passes its current value.
     */
    private String mVersion = null;

    public UConfigQueryTask(UInfoMgr mgr, long uid, short appid, byte deviceType, String cookie, String ver) {
        super("UConfigQueryTask");
        mUInfoMgr = mgr;
        mUid = uid;
        mAppid = appid;
        mDeviceType = deviceType;
        mCookie = cookie;
        mVersion = ver;
    }

    @Override
    public void run() {
        super.run();

        String url = UInfoConst.getUrl(9);
        try {
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            // A null version is dropped from the body, since org.json removes a key that is put
            // with null.
            json.put("ver", mVersion);

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url)
                    .connectTimeout(5 * 1000)
                    .readTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", Byte.toString(mDeviceType))
                    .send(json.toString())
                    .body();
            UInfoLog.log("UConfigQueryTask.run, result=" + result + ", url=" + url + ", json=" + json.toString());

            if (result != null) {
                JSONObjectWrapper wrapper = new JSONObjectWrapper(result);
                int resCode = wrapper.getInt("rescode");
                if (resCode == 0) {
                    JSONObject dataObj = wrapper.getJsonObject("data");
                    // Success without data reports rescode 0 with the request's version and a null
                    // list, not an empty one.
                    if (dataObj == null) {
                        mUInfoMgr.onQueryConfigRes(resCode, mVersion, null);
                        return;
                    }

                    ArrayList<UConfigItem> cfgs = new ArrayList<UConfigItem>();
                    // Example: {"uconf_version":"7","a":{"b":"1","c":"2"},"d":5} gives version 7
                    // and items (a,b,1), (a,c,2) and (d,"",5); item order follows the JSONObject's
                    // key iteration.
                    for(Iterator<?> it = dataObj.keys(); it.hasNext();){
                        String key1 = it.next().toString();
                        if (key1.equals("uconf_version")) {
                            // 版本号
                            mVersion = dataObj.getString(key1);
                            continue;
                        }

                        Object tmpObj = dataObj.get(key1);
                        // A nested object yields one item per inner key; any other value becomes a
                        // single item whose key2 is the empty string.
                        if (tmpObj instanceof JSONObject) {
                            for(Iterator<?> it2 = ((JSONObject)tmpObj).keys(); it2.hasNext();){
                                String key2 = it2.next().toString();
                                String val = ((JSONObject)tmpObj).getString(key2);
                                UConfigItem tmpItem = new UConfigItem();
                                tmpItem.key1 = key1;
                                tmpItem.key2 = key2;
                                tmpItem.value = val;
                                cfgs.add(tmpItem);
                            }
                        } else {
                            // Non-object values, numbers included, are stored through toString.
                            String val = tmpObj.toString();
                            UConfigItem tmpItem = new UConfigItem();
                            tmpItem.key1 = key1;
                            tmpItem.key2 = "";
                            tmpItem.value = val;
                            cfgs.add(tmpItem);
                        }
                    }

                    mUInfoMgr.onQueryConfigRes(0, mVersion, cfgs);
                    return;
                } else {
                    mUInfoMgr.onQueryConfigRes(resCode, mVersion, null);
                    return;
                }
            }
        } catch (Exception ex) {
            UInfoLog.error("UConfigQueryTask.run, ex=" + ex.getMessage());
        }

        // If parsing fails after uconf_version was read, this fallback carries the server's
        // version, not the one sent.
        mUInfoMgr.onQueryConfigRes(1, mVersion, null);
    }
}
