package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge result: the signed-in user the page asks for.
 */
public class TTUserInfo extends TTResult {
    public String userId;
    public String token;
    public String unionId;
    /** Whether the page's host is told of the sign-in as a "Login.Event" (EventHost). */
    public boolean doKNBLoginCallback;

    @Override
    public void readFromJSON(JSONObject obj) {
        super.readFromJSON(obj);
        if (obj != null) {
            userId = obj.optString("userId");
            token = obj.optString("token");
            unionId = obj.optString("unionId");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        super.writeToJSON(obj);
        try {
            obj.put("userId", userId);
            obj.put("token", token);
            obj.put("unionId", unionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
