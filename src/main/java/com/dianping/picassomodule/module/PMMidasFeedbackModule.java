/*
 * Forwards a script's negative-feedback request to FeedbackReporter on the host's main thread. It
 * reads the action code, feedback text, third-party URLs and an extra string map from the call
 * data, and adds adbridge=1 to the extras. It then reports and completes the callback with an
 * empty object.
 */
package com.dianping.picassomodule.module;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.paladin.PaladinResources;
import com.soldedor.ad.feedback.FeedbackReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负反馈
 */

@PCSBModule(name = "moduleMidasFeedback", isExported = true)
public class PMMidasFeedbackModule {

    static {
        PaladinResources.register("e90db1d66337f5d42cfde0a722aac972");
    }

    /**
     * The host must be a PicassoVCHost for the cast. Missing fields fall back to act 0, an empty
     * feedback string and an empty URL list.
     */
    @PCSBMethod
    public void feedback(final PicassoHost host, final JSONObject data, final PicassoCallback callback) {
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int act = data.optInt("act");
                String backUpInfo = data.optString("feedback");

                JSONArray array = data.optJSONArray("thirdURLs");
                List<String> thirdURLs = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        thirdURLs.add(array.optString(i));
                    }
                }

                // Gson converts the extra object into a string map. When the key is absent the map
                // stays null and is replaced below, so the adbridge tag can always be added.
                Map<String, String> extra = null;
                if (data.optJSONObject("extra") != null) {
                    extra = (new Gson()).fromJson(data.optJSONObject("extra").toString(), new TypeToken<Map<String, String>>() {
                    }.getType());
                }
                if (extra == null) {
                    extra = new HashMap<>();
                }
                // Put after the caller's extras, so it overrides any "adbridge" value sent by the
                // script.
                extra.put("adbridge", "1");
                new FeedbackReporter(host.getContext()).report(backUpInfo, act, thirdURLs, extra);
                // Completion follows the report call at once; nothing from the reporter is passed
                // back to the script.
                callback.onComplete(new JSONObject());
            }
        });
    }

}
