/*
 * Builds a prefetch request config from a JSON object and an optional URI. The formatted
 * parameters become the request body, and the key comes from a URL generated from those
 * parameters. buildMapiConfig is the only code shown that assigns requestJson and key.
 */
package com.dianping.prefetch;

import android.net.Uri;
import android.support.annotation.Keep;

import com.meituan.android.paladin.b;
import com.sankuai.common.utils.i;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class MRNMapiConfig implements IRequestConfig, Serializable {
    private String key;
    /**
     * This default holds unless a caller assigns the public field; buildMapiConfig leaves it
     * unchanged.
     */
    public long cacheTime = 10;
    private JSONObject requestJson = null;

    static {
        b.a("98d828ae87448310ca9227b241582533");
    }

    @Override
    public String uniqueKey() {
        return key;
    }

    @Override
    public long cacheTime() {
        return cacheTime;
    }

    public static MRNMapiConfig buildMapiConfig(JSONObject jsonObject){
        return buildMapiConfig(jsonObject, null);
    }
    public static MRNMapiConfig buildMapiConfig(JSONObject jsonObject, Uri uri){
        MRNMapiConfig config = new MRNMapiConfig();
        try {
            // The request body is built from params before filterBlack runs. The key below is
            // generated only after filterBlack has seen params together with a policy whose
            // headers set isPrefetch to true.
            HashMap<String, Object> params = (HashMap<String, Object>) PrefetchUtils.formatParams(jsonObject, uri);
            config.requestJson = PrefetchUtils.transformToJson(params);
            Map<String, Object> headers = new HashMap<>();
            headers.put("isPrefetch", true);
            Map<String, Object> policy = new HashMap<>();
            policy.put("headers", headers);
            PrefetchUtils.filterBlack(params, policy);
            config.key = i.a(PrefetchUtils.generateUrl(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    @Override
    public JSONObject toJSONObject() {
        return requestJson;
    }
}
