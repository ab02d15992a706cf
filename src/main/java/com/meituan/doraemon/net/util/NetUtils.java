/*
 * Helpers for building request URLs: UTF-8 percent-encoding of a string, and adding a common set
 * of device, channel, app, city, trace and user query parameters to a URL. Values are read from
 * the environment and the account manager on each call, so they reflect the current state.
 */
package com.meituan.doraemon.net.util;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.account.MCAccountManager;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NetUtils {

    static {
        b.a("656e331dc47e83e94b9b4d527f2aa4f5");
    }

    public static String encodeURL(final String url) {
        String encodeUrl = url;
        try {
            // Encodes in form style, so spaces become plus signs. On any exception the input is
            // returned unchanged.
            encodeUrl = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            //ignore
        }
        return encodeUrl;
    }

    @Keep
    public static String appendPublicParams(String url) {
        // Device id, channel, uuid and user id are included only when present. The other entries
        // are always added, including a new random trace id on each call.
        List<NameValuePair> publicParamList = new ArrayList<>();

        //append deviceId
        if (!TextUtils.isEmpty(MCEnviroment.getDeviceId())) {
            publicParamList.add(new BasicNameValuePair("utm_content", MCEnviroment.getDeviceId()));
        }

        //append channel
        if (!TextUtils.isEmpty(MCEnviroment.getChannel())) {
            publicParamList.add(new BasicNameValuePair("utm_source", MCEnviroment.getChannel()));
        }

        //append uuid
        if (!TextUtils.isEmpty(MCEnviroment.getUUID())) {
            publicParamList.add(new BasicNameValuePair("uuid", MCEnviroment.getUUID()));
        }

        //append app version
        publicParamList.add(new BasicNameValuePair("utm_term", MCEnviroment.getAppVersion()));

        // append platform
        publicParamList.add(new BasicNameValuePair("utm_medium", "android"));

        //append city value
        publicParamList.add(new BasicNameValuePair("ci", String.valueOf(MCEnviroment.getSelectCityId())));

        //append version name
        publicParamList.add(new BasicNameValuePair("version_name", MCEnviroment.getAppVersion()));

        //append reqTraceID
        publicParamList.add(new BasicNameValuePair("__reqTraceID", UUID.randomUUID().toString()));

        //append  userId
        if (MCAccountManager.instance().isLogin()) {
            publicParamList.add(new BasicNameValuePair("userid", String.valueOf(MCAccountManager.instance().getUserId())));
        }

        //将参数拼接完加入到 url 中
        HttpUrl parsed = HttpUrl.parse(url);
        // A URL that does not parse, such as one without an http or https scheme, is returned
        // untouched with no parameters added.
        if (parsed == null) {
            return url;
        }
        HttpUrl.Builder httpBuilder = parsed.newBuilder();

        for (NameValuePair param : publicParamList) {
            httpBuilder.removeAllQueryParameters(param.getName());
            httpBuilder.addQueryParameter(param.getName(), param.getValue());
        }

        return httpBuilder.build().toString();
    }
}
