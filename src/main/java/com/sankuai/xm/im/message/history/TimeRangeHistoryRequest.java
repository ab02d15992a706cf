/*
 * Builds a history request body that carries a start/end pair taken from the "st-et" extra, which
 * must be a long[] of at least two values. Category 4 sessions get a flat body with service id
 * 415. Every other category gets 401 and, when the range is valid, one "bs" array entry holding
 * chat id, load mode, range and channel. If the range is absent or too short, the body is still
 * set, just without the range fields.
 */
package com.sankuai.xm.im.message.history;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.login.LoginManager;
import com.sankuai.xm.network.httpurlconnection.HttpTask2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeRangeHistoryRequest extends HistoryRequest {
    static {
        PaladinResources.register("25f291169abfd7b157168df3f822a322");
    }

    public TimeRangeHistoryRequest(String url, HttpTask2 task) {
        super(url, task);
    }

    @Override
    public void request(HistoryParams paramIn) throws JSONException {
        this.params = paramIn;
        JSONObject data = new JSONObject();
        // Identity comes from LoginManager here rather than from IMClient as in the base class.
        data.put("u", LoginManager.getInstance().getUid());
        data.put("ai", LoginManager.getInstance().getAppId());
        if (paramIn.session.getCategory() == 4) {
            data.put("svid", 415);
            data.put("pu", paramIn.session.getPeerUid());
            data.put("kf", paramIn.session.getChatId());
            data.put("id", paramIn.requestId);
            data.put("chid", paramIn.session.getChannel());
            data.put("lm", paramIn.loadMode);
            if (paramIn.extras != null &&
                    paramIn.extras.containsKey("st-et")) {
                String[] keys = new String[] {"st", "et"};
                // The cast throws ClassCastException if the extra holds anything other than a
                // long[].
                long[] values = (long[]) paramIn.extras.get("st-et");
                // extraKey is set only when the range is usable; for example {1000, 2000} gives
                // "st":1000 and "et":2000, and any later array elements are ignored.
                if(values != null && values.length >= 2) {
                    extraKey = "st-et";
                    data.put(keys[0], values[0]);
                    data.put(keys[1], values[1]);
                }else {
                    setData(data);
                    return;
                }
            }
        } else {
            data.put("svid", 401);

            // Without a valid range, the body for these categories holds only "u", "ai" and
            // "svid", with no "bs" and no "lm".
            if (paramIn.extras != null && paramIn.extras.containsKey("st-et")) {
                String[] keys = new String[] {"st", "et"};
                long[] values = (long[]) paramIn.extras.get("st-et");
                if (values != null && values.length >= 2) {
                    extraKey = "st-et";
                    // data.bs
                    JSONArray bs = new JSONArray();
                    // data.bs.{}
                    JSONObject trunkInfo = new JSONObject();
                    trunkInfo.put("b", paramIn.session.getChatId());
                    trunkInfo.put("lm",paramIn.loadMode);
                    trunkInfo.put(keys[0], values[0]);
                    trunkInfo.put(keys[1], values[1]);
                    if (paramIn.session.getCategory() == 2) {
                        trunkInfo.put("g", 1);
                        trunkInfo.put("ai", LoginManager.getInstance().getAppId());
                        // Group entries always carry "jts" and fall back to 0 when no positive
                        // join time is given, unlike the base request, which leaves it out.
                        trunkInfo.put("jts", paramIn.joinTs > 0 ? paramIn.joinTs : 0L);
                        trunkInfo.put("chid", paramIn.session.getChannel());
                    } else {
                        trunkInfo.put("g", 0);
                        trunkInfo.put("ai", paramIn.session.getPeerAppId());
                        trunkInfo.put("chid", paramIn.session.getChannel());
                    }
                    bs.put(trunkInfo);
                    data.put("bs", bs);
                }else {
                    setData(data);
                    return;
                }
            }
        }
        setData(data);
    }
}
