/*
 * Signs each outgoing request and adds account metadata before passing it down the chain.
 * intercept reads the session token unless the URL matches a fragment in the static exclusion
 * list. It then builds an HMAC-SHA1 signature over the method, the path and a GMT date, and adds
 * Authorization, Date and uuid headers. Form bodies are rewritten as a JSON body that holds every
 * form field plus a JSON utmParam object. All account values are read from the shared
 * AccountGlobal params.
 */
package com.meituan.epassport.libcore.networkv2.interceptor;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.utils.GsonUtil;
import com.sankuai.meituan.retrofit2.FormBody;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EPassportParamsInterceptor implements Interceptor {
    /**
     * URL fragments for which no token is read. They are matched by substring, so any URL that
     * contains one of them anywhere is excluded.
     */
    private static final List<String> loginTokenBackList;
    static {
        b.a("f17702657c22201503c0670250927531");
        loginTokenBackList = new ArrayList<>();
        loginTokenBackList.add("/gw/password");
        loginTokenBackList.add("/gw/mobileSwitch");
        loginTokenBackList.add("/gw/sendLoginSmsCode");
    }
    /**
     * HTTP-style date: short day name, day, short month name, year and time. With Locale.US and
     * the GMT zone set below, the names stay in English whatever the device locale is.
     */
    private final static String DATE_FORMAT = "EEE',' dd MMM yyyy HH:mm:ss 'GMT'";
    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = null;
        // Excluded paths skip the token lookup, so their utmParam never contains a token entry.
        if (!isLoginTokenBackList(request.url())) {
            token = EPassportSDK.getInstance().getToken(EPassportSDK.getInstance().getContext());
        }
        Request.Builder newBuilder = request.newBuilder();

        AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
        // Existing headers are carried over, and the headers added below are appended to them.
        newBuilder.headers(request.headers());

        String dateStr = null;
        String stringToSign = null;
        if (request != null && !TextUtils.isEmpty(request.url())) {
            Uri url = Uri.parse(request.url());
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            dateStr = dateFormat.format(new Date());
            // Only the upper-cased method and the URL path are signed, not the host or the query.
            // For example, a post to path /gw/password?x=1 signs "POST /gw/password" plus a
            // newline plus dateStr.
            stringToSign = request.method().toUpperCase() + " " + url.getPath() + "\n" + dateStr;

        }
        if (!TextUtils.isEmpty(stringToSign)) {
            // If the Mac cannot be created or initialised, the exception is only printed and
            // stringToSign keeps its unsigned text, which then goes into the Authorization header.
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec("YOUR_HMAC_SECRET_KEY".getBytes(), mac.getAlgorithm()));
                // NO_WRAP keeps the Base64 signature on one line, as a header value needs.
                stringToSign = Base64.encodeToString(mac.doFinal(stringToSign.getBytes()), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            newBuilder.addHeader("Authorization", "MWS EPASSPORT:" + stringToSign);
            // The Date header must carry the same dateStr that was signed, so the receiver can
            // rebuild the same string to sign.
            newBuilder.addHeader("Date", dateStr);
            newBuilder.addHeader("uuid", TextUtils.isEmpty(params.getUuid()) ? "" : params.getUuid());
        }

        // These values travel as one JSON string in the body's utmParam field. The token is added
        // only when it is non-empty.
        Map<String, String> utmMap = new HashMap<>();
        utmMap.put("appKey", params.getAppKey());
        utmMap.put("bgSource", String.valueOf(params.getBgSource()));
        utmMap.put("fingerprint", TextUtils.isEmpty(params.getFingerPrint()) ? "" : params.getFingerPrint());
        utmMap.put("platform", "android");
        utmMap.put("sdkVersion", "6.0.3.8");
        utmMap.put("uuid", TextUtils.isEmpty(params.getUuid()) ? "" : params.getUuid());
        utmMap.put("version", params.getAppVersion());
        utmMap.put("language", params.getLanguageEnv());
        if (!TextUtils.isEmpty(token)) {
            utmMap.put("token", token);
        }
        RequestBody postRequestBody = request.body();

        // Only FormBody bodies are rewritten. Any other body, or no body, is sent unchanged and
        // carries no utmParam. Names and values stay in their URL-encoded form. Because a HashMap
        // is used, repeated field names collapse and the last value wins.
        if (postRequestBody instanceof FormBody) {
            Map<String, String> formMap = new HashMap<>();
            FormBody formBody = (FormBody) postRequestBody;
            for (int i = 0; i < formBody.size(); i++) {
                formMap.put(formBody.encodedName(i), formBody.encodedValue(i));
            }
            // utmParam is nested as a JSON string inside the outer JSON, and it replaces any form
            // field that is also named utmParam.
            formMap.put("utmParam", GsonUtil.toJson(utmMap));
            newBuilder.body(
                    RequestBodyBuilder.build(GsonUtil.toJson(formMap).getBytes(), "application/json"));
        }
        request = newBuilder.build();

        // The URL is parsed by HttpUrl and written back with nothing added, so only the parser's
        // normalised form changes. A malformed URL throws MalformedURLException, which is an
        // IOException.
        HttpUrl.Builder urlBuilder = HttpUrl.get(new URL(request.url())).newBuilder();
        request = request
                .newBuilder()
                .url(urlBuilder.build().url().toString())
                .build();
        return chain.proceed(request);
    }

    /**
     * Returns true when the URL contains any listed fragment. A null or empty URL gives false.
     */
    private boolean isLoginTokenBackList(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            for (String filter : loginTokenBackList) {
                if (url.contains(filter)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Writes each byte as two lowercase hex characters, high nibble first. The & 0xF after >>>
     * drops sign-extended bits, so 0x3C gives "3c" and -1 gives "ff".
     */
    private static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (byte aByte : bytes) {
            int a0 = (aByte >>> 4) & 0xF;
            int a1 = aByte & 0xF;
            for (int j = 0; j < 2; j++) {
                int ai;
                if (a0 >= 0 && a0 <= 9) {
                    ai = 0x30 + a0;
                } else {
                    a0 -= 10;
                    ai = 0x61 + a0;
                }
                sign.append((char) ai);
                a0 = a1;
            }
        }
        return sign.toString().toLowerCase(Locale.getDefault());
    }
}
