/*
 * Maps the share channel, an int, to and from JSON after the base result's fields.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge result: the share channel the user shared to.
 */
public class TTShare extends TTResult {
    public int channel;

    @Override
    public void readFromJSON(JSONObject obj) {
        super.readFromJSON(obj);
        if (obj != null) {
            // optInt gives 0 for an absent or non-numeric channel, so 0 can't be told apart from a
            // missing value.
            channel = obj.optInt("channel");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        super.writeToJSON(obj);
        try {
            obj.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
