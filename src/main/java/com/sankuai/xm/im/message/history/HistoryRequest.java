/*
 * Builds the JSON body of a history-message HTTP request from a HistoryParams and hands it to the
 * base request through setData. request() picks one of four layouts by session category (3, 4, 5,
 * and all others), each with its own service id. It keeps the params and the one extra key it
 * copied, so getParams, getExtraKey and getExtraValue can read them back after the call.
 * Subclasses override request() with their own layouts but fill the same fields.
 */
package com.sankuai.xm.im.message.history;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.HttpRequest;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.network.httpurlconnection.HttpTask2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRequest extends HttpRequest {
    static {
        PaladinResources.register("58fdf9eb4b84ad9ba0054bf31e1120a3");
    }

    /**
     * Null until request() copies an extra into the body.
     */
    protected String extraKey;
    protected HistoryParams params;

    public HistoryRequest(String url, HttpTask2 task) {
        super(url, task);
    }

    public void request(HistoryParams paramIn) throws JSONException {
        this.params = paramIn;
        //data {}
        JSONObject data = new JSONObject();
        data.put("lm", paramIn.loadMode);
        data.put("u", IMClient.getInstance().getUid());
        data.put("ai", IMClient.getInstance().getAppId());
        data.put("od", 0);
        if (paramIn.session.getCategory() == 3) {
            JSONObject trunkInfo = new JSONObject();
            trunkInfo.put("u", paramIn.session.getChatId());
            // With no peer uid the session goes in a one-element "ps" array together with its
            // channel; otherwise chat id, peer uid and channel sit at the top level as "pa", "pu"
            // and "chid".
            if (paramIn.session.getPeerUid() == 0) {
                // ps: [{}]
                trunkInfo.put("chid", paramIn.session.getChannel());
                JSONArray ps = new JSONArray();
                ps.put(trunkInfo);
                data.put("ps", ps);
            } else {
                data.put("pa", paramIn.session.getChatId());
                data.put("pu", paramIn.session.getPeerUid());
                data.put("chid", paramIn.session.getChannel());
            }
            data.put("svid", 410);
        } else if (paramIn.session.getCategory() == 4) {
            data.put("kf", paramIn.session.getChatId());
            // Overwrites the "u" set above with the peer uid, and the current user's uid moves to
            // "pu".
            data.put("u", paramIn.session.getPeerUid());
            data.put("chid", paramIn.session.getChannel());
            data.put("pu", IMClient.getInstance().getUid());
            data.put("svid", 415);
        } else if (paramIn.session.getCategory() == 5) {
            data.put("kf", paramIn.session.getChatId());
            data.put("chid", paramIn.session.getChannel());
            data.put("svid", 415);
            // Category 5 bodies are the only ones sent without "od".
            data.remove("od");
        } else {
            //一般 p2p gp
            // data.bs: []
            JSONArray bs = new JSONArray();
            // data.bs.: {}
            JSONObject trunkInfo = new JSONObject();
            trunkInfo.put("b", paramIn.session.getChatId());
            if (paramIn.session.getCategory() == 2) {
                trunkInfo.put("g", 1);
                trunkInfo.put("ai", IMClient.getInstance().getAppId());
                // "jts" is sent only for a positive join timestamp; 0 or a negative value leaves
                // it out.
                if (paramIn.joinTs > 0) {
                    trunkInfo.put("jts", paramIn.joinTs);
                }
                trunkInfo.put("chid", paramIn.session.getChannel());
            } else {
                trunkInfo.put("g", 0);
                // For non-group sessions "ai" is the peer's app id rather than the client's own.
                trunkInfo.put("ai", paramIn.session.getPeerAppId());
                trunkInfo.put("chid", paramIn.session.getChannel());
            }
            bs.put(trunkInfo);
            data.put("bs", bs);
            data.put("svid", 401);
        }
        if(paramIn.extras != null) {
            // Only the first key the HashMap iterator yields is copied and recorded; with several
            // extras, which one is chosen depends on hash order.
            for(String key : paramIn.extras.keySet()) {
                data.put(key, paramIn.extras.get(key));
                extraKey = key;
                break;
            }
        }
        setData(data);
    }

    public HistoryParams getParams() {
        return params;
    }

    public String getExtraKey() {
        return extraKey;
    }

    /**
     * Reads the value stored under the key that request() recorded, so request() must have run
     * first to set params.
     */
    public Object getExtraValue() {
        return params.extras == null ? null : params.extras.get(extraKey);
    }

    public static class HistoryParams {
        public int loadMode;
        public long requestId;
        public boolean reverse;
        public long joinTs;
        public SessionId session;
        public String sessionKey;
        public HashMap<String, Object> extras;

        /**
         * Each call replaces the map, so after two putExtra calls only the second key and value
         * remain.
         */
        public void putExtra(String key, Object value) {
            extras = new HashMap<>();
            extras.put(key, value);
        }
    }
}
