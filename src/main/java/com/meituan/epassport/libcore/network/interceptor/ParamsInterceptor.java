/*
 * Adds common query parameters and a signature to each request. It reads the login token unless
 * the URL matches the blacklist. For form bodies it strips the isWaiMaiLogin marker and appends
 * fingerprint. It then merges fixed values, account values and the URL's own query into a
 * key-sorted map, hashes the app secret plus those pairs with SHA1, and rewrites the URL with
 * every parameter plus sign. The marker switches appkey and secret to the sub-brand pair when that
 * pair is set.
 */
package com.meituan.epassport.libcore.network.interceptor;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.sankuai.meituan.retrofit2.FormBody;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ParamsInterceptor implements Interceptor {

    /**
     * Path fragments matched by substring; any URL containing one is sent without bizlogintoken.
     */
    private static final List<String> sLoginTokenBlackList = new ArrayList<>();

    static {
        b.a("1b8233895e9d33926b55d7f7407a95dc");
        sLoginTokenBlackList.add("/bizapi/loginv3");
        sLoginTokenBlackList.add("/bizapi/loginv4");
        sLoginTokenBlackList.add("/bizapi/loginv5");
        sLoginTokenBlackList.add("/bizapi/mobilelogin");
        sLoginTokenBlackList.add("/bizapi/mobileloginv2");
        sLoginTokenBlackList.add("/bizapi/mobileloginv3");
        sLoginTokenBlackList.add("/bizapi/signup");
        sLoginTokenBlackList.add("/bizapi/signupv2");
        sLoginTokenBlackList.add("/bizapi/signupv3");
        sLoginTokenBlackList.add("/bizapi/signupv4");
        sLoginTokenBlackList.add("/bizapi/captcha");
        sLoginTokenBlackList.add("/bizapi/sendsmssignup");
        sLoginTokenBlackList.add("/bizapi/refreshtoken");
        sLoginTokenBlackList.add("/bizapi/mobilesignup");
        sLoginTokenBlackList.add("/bizapi/mobileLoginViaVoice");
        sLoginTokenBlackList.add("/bizapi/mobileLoginViaVoiceV2");

    }

    @Deprecated
    private static final List<String> sVerifyBgSourceWriteList = new ArrayList<>();

    static {
        sVerifyBgSourceWriteList.add("/bizapi/loginv3");
        sVerifyBgSourceWriteList.add("/bizapi/mobileloginv2");
        sVerifyBgSourceWriteList.add("/bizverify/sendMobileLoginSms");
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String token = null;
        if (!isLoginTokenBlackList(request.url())) {
            token = EPassportSDK.getInstance().getToken(EPassportSDK.getInstance().getContext());
        }

        Request.Builder requestBuilder = request.newBuilder();
        AccountParams accountParam = AccountGlobal.INSTANCE.getAccountParams();
        RequestBody requestBody = request.body();

        boolean isWaiMaiLogin = false;

        // Only FormBody bodies are rebuilt; other bodies are sent as they are, and isWaiMaiLogin
        // then stays false.
        if (requestBody instanceof FormBody) {

            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            FormBody body = (FormBody) requestBody;
            for (int i = 0; i < body.size(); i++) {
                // The field's presence, whatever its value, sets the flag, and the field is
                // dropped from the forwarded body.
                if (TextUtils.equals(body.encodedName(i), "isWaiMaiLogin")) {
                    isWaiMaiLogin = true;
                } else {
                    formBodyBuilder.addEncoded(body.encodedName(i), body.encodedValue(i));
                }
            }
            String fingerprint = "";
            if (!TextUtils.isEmpty(accountParam.getFingerPrint())) {
                fingerprint = accountParam.getFingerPrint();
            }
            // fingerprint is always added, as an empty string when the account has none.
            formBodyBuilder.addEncoded("fingerprint", fingerprint);
            requestBuilder.body(formBodyBuilder.build());
            request = requestBuilder.build();
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("utm_medium", "android");

        String uuid = "";
        if (!TextUtils.isEmpty(accountParam.getUuid())) {
            uuid = accountParam.getUuid();
        }
        paramsMap.put("uuid", uuid);
        paramsMap.put("utm_campaign", "uisdk6.0.3.8");
        paramsMap.put("sdk_version", "6.0.3.8");
        if (isWaiMaiLogin && !TextUtils.isEmpty(accountParam.getSubBrandWaimaiAppKey())) {
            paramsMap.put("appkey", accountParam.getSubBrandWaimaiAppKey());
        } else {
            paramsMap.put("appkey", accountParam.getAppKey());
        }
        paramsMap.put("utm_term", accountParam.getAppVersion());
        // Whole seconds: for example, 1700000123456 ms becomes "1700000123".
        paramsMap.put("reqtime", String.valueOf(System.currentTimeMillis() / 1000));
        paramsMap.put("bg_source", String.valueOf(accountParam.getBgSource()));
        paramsMap.put("language", accountParam.getLanguageEnv());

        if (!TextUtils.isEmpty(token)) {
            paramsMap.put("bizlogintoken", token);
        }

        // URL query values overwrite same-named common ones. For example, a URL already carrying
        // appkey=x keeps x, and x is what gets signed.
        HttpUrl httpUrl = HttpUrl.get(new URL(request.url()));
        Set<String> nameSet = httpUrl.queryParameterNames();
        for (String name : nameSet) {
            paramsMap.put(name, httpUrl.queryParameter(name));
        }
        // Natural String order (uppercase before lowercase) fixes the concatenation order the
        // signature depends on. The map always holds utm_medium here, so sortMapByKey does not
        // return null.
        paramsMap = sortMapByKey(paramsMap);
        String appSecret;
        if (isWaiMaiLogin && !TextUtils.isEmpty(accountParam.getSubBrandWaimaiAppSecret())) {
            appSecret = accountParam.getSubBrandWaimaiAppSecret();
        } else {
            appSecret = accountParam.getAppSecret();
        }
        // sign = SHA1 of the secret followed by the key-sorted, non-empty, non-"0" key/value pairs
        for (Map.Entry<String, String> stringStringEntry : paramsMap.entrySet()) {
            // Null, empty and exactly "0" values are left out of the signing string but are still
            // sent. For example, secret "s" with {a=1, b=0, c=x} hashes "sa1cx".
            if (stringStringEntry.getValue() != null &&
                    stringStringEntry.getValue().length() != 0 &&
                    !stringStringEntry.getValue().equals("0")) {
                appSecret = appSecret + stringStringEntry.getKey() + stringStringEntry.getValue();
            }
        }
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA1");
            md.update(appSecret.getBytes());
            // A SHA1 digest is 20 bytes, so sign becomes 40 lowercase hex characters.
            appSecret = byte2hex(md.digest());
        } catch (NoSuchAlgorithmException ignored) {
        }
        // sign is added only after hashing, so it is never part of its own input.
        paramsMap.put("sign", appSecret);

        HttpUrl.Builder urlBuilder = HttpUrl.get(new URL(request.url())).newBuilder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            // Removing first leaves exactly one value per name in the final URL, replacing any
            // repeats from the original query.
            urlBuilder.removeAllQueryParameters(entry.getKey());
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return chain.proceed(
                request.newBuilder()
                        .url(urlBuilder.build().url().toString())
                        .build()
        );
    }

    /**
     * Empty URLs are never blacklisted. Matching is by substring, so "/bizapi/signup" also matches
     * "/bizapi/signupv2".
     */
    private boolean isLoginTokenBlackList(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String temp : sLoginTokenBlackList) {
            if (url.contains(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Emits two hex digits per byte, high nibble first: 48 + i gives '0'–'9' and 97 + (i - 10)
     * gives 'a'–'f', so byte 0xA5 yields "a5".
     */
    private static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int i = (b >>> 4) & 0x0f;
            for (int j = 0; j < 2; j++) {
                if ((i >= 0) && (i <= 9)) {
                    sb.append((char) (48 + i));
                } else {
                    sb.append((char) (97 + (i - 10)));
                }
                i = b & 0x0F;
            }
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Returns null for a null or empty map; otherwise returns a TreeMap copy ordered by
     * MapKeyComparator.
     */
    private static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Same order as String.compareTo, which is case-sensitive and compares by UTF-16 code unit.
     */
    private static class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String left, String right) {
            return left.compareTo(right);
        }
    }
}
