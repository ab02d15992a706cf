/*
 * Builds the older form of the history request body. It holds the user id, the app id and the
 * request id, plus a service id and a session object chosen by category, and is then set as the
 * request data. Only categories 1, 2 and 3 are handled; any other category is sent with no "svid"
 * and no session object.
 */
package com.sankuai.xm.im.message.history;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.login.LoginManager;
import com.sankuai.xm.network.httpurlconnection.HttpTask2;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacyHistoryRequest extends HistoryRequest {
    static {
        PaladinResources.register("38170495de02f35dc722a28223f26718");
    }

    public LegacyHistoryRequest(String url, HttpTask2 task) {
        super(url, task);
    }

    @Override
    public void request(HistoryParams paramIn) throws JSONException {
        this.params = paramIn;
        JSONObject data = new JSONObject();
        data.put("u", LoginManager.getInstance().getUid());
        data.put("ai", LoginManager.getInstance().getAppId());
        data.put("id", paramIn.requestId);
        JSONObject trunkInfo = new JSONObject();
        // Channel is fixed at 0 here, whatever the session's own channel is.
        trunkInfo.put("chid", 0);
        switch (paramIn.session.getCategory()) {
            case 1:
                data.put("svid", 401);
                trunkInfo.put("b", paramIn.session.getChatId());
                trunkInfo.put("ai", paramIn.session.getPeerAppId());
                trunkInfo.put("g", 0);
                // Category 1 sends "jts" even when joinTs is 0, while category 2 sends it only
                // when it is positive.
                trunkInfo.put("jts", paramIn.joinTs);
                // "bs" and "ps" hold a single object here, not the one-element arrays that
                // HistoryRequest builds.
                data.put("bs", trunkInfo);
                break;
            case 2:
                data.put("svid", 401);
                trunkInfo.put("b", paramIn.session.getChatId());
                trunkInfo.put("ai", paramIn.session.getPeerAppId());
                trunkInfo.put("g", 1);
                if (paramIn.joinTs > 0) {
                    trunkInfo.put("jts", paramIn.joinTs);
                }
                data.put("bs", trunkInfo);
                break;
            case 3:
                data.put("svid", 410);
                trunkInfo.put("u", paramIn.session.getChatId());
                data.put("ps", trunkInfo);
                break;
        }
        setData(data);
    }
}
