/*
 * Carries the argument of a voice-playback bridge call: localId read from JSON, plus a TTResult
 * slot for the result. A null JSON object leaves localId null, and a missing key gives an empty
 * string through optString.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public final class PlayVoiceTitans implements InitAPIModel {
    static {
        b.a("6c73f487dfa7ebdd02efbfa8de561524");
    }

    public String localId;

    public TTResult apiReturn;

    @Override
    public void initParamWithJSON(JSONObject data) {
        if (data == null) {
            return;
        }
        localId = data.optString("localId");
    }

    public PlayVoiceTitans(JSONObject data) {
        initParamWithJSON(data);
    }

    public PlayVoiceTitans() {
    }
}
