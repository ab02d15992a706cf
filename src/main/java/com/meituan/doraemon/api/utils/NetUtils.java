package com.meituan.doraemon.api.utils;

import android.text.TextUtils;

import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * URL helpers for the mini-app network layer.
 */
public final class NetUtils {
    private NetUtils() {
    }

    /** The UTF-8 URL encoding of the text, or the text as it is when it can't be encoded. */
    public static String encodeURL(final String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * The URL with the app's public parameters (device, channel, uuid, version, platform, city,
     * a trace id and, when signed in, the user id); each replaces a parameter of the same name.
     */
    public static String appendPublicParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(MCEnviroment.getDeviceId())) {
            params.put("utm_content", MCEnviroment.getDeviceId());
        }
        if (!TextUtils.isEmpty(MCEnviroment.getChannel())) {
            params.put("utm_source", MCEnviroment.getChannel());
        }
        if (!TextUtils.isEmpty(MCEnviroment.getUUID())) {
            params.put("uuid", MCEnviroment.getUUID());
        }
        params.put("utm_term", MCEnviroment.getAppVersion());
        params.put("utm_medium", "android");
        params.put("ci", String.valueOf(MCEnviroment.getSelectCityId()));
        params.put("version_name", MCEnviroment.getAppVersion());
        params.put("__reqTraceID", UUID.randomUUID().toString());
        if (APIEnviroment.getInstance().isLogin()) {
            params.put("userid", APIEnviroment.getInstance().getUserId());
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.removeAllQueryParameters(param.getKey());
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
