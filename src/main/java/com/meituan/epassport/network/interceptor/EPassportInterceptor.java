/*
 * Signs outgoing OkHttp requests. intercept looks up the SDK login token for listed paths, then
 * appendPublicParams adds a fingerprint field to form bodies. It merges fixed public parameters
 * with the URL's own query parameters and sorts them by key. It then hashes the app secret
 * followed by each key and value with SHA-1, and rewrites the URL query with every parameter plus
 * sign.
 */
package com.meituan.epassport.network.interceptor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;

import java.io.IOException;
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

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * desc: 网络请求参数签名拦截器类
 */

public class EPassportInterceptor implements Interceptor {

    private boolean inBizVerifyBgSourceWriteList;

    /**
     * This is used only to read the stored login token from EPassportSDK.
     */
    private Context mContext;

    /**
     * 需要写入bizlogintoken参数的作用列表
     */
    private List<String> mBizLoginTokenWriteList;

    private List<String> mBizVerifyBgSourceWriteList;

    public EPassportInterceptor(Context context) {
        mContext = context;
        mBizLoginTokenWriteList = new ArrayList<>();
        // Entries are matched as substrings anywhere in the full URL string.
        mBizLoginTokenWriteList.add("/bizapi/logout");
        mBizLoginTokenWriteList.add("/bizapi/resetlogin");
        mBizLoginTokenWriteList.add("/bizapi/resetpassword");
        mBizLoginTokenWriteList.add("/bizapi/bizinfo");
        mBizLoginTokenWriteList.add("/bizverify/verifyLoggedInAccountSmsCode");
        mBizLoginTokenWriteList.add("/bizverify/sendLoggedInAccountSmsCode");
        mBizLoginTokenWriteList.add("/bizapi/bindmobile");
        initVerifyBgSourceWriteList();
    }


    private void initVerifyBgSourceWriteList() {
        mBizVerifyBgSourceWriteList = new ArrayList<>();
        mBizVerifyBgSourceWriteList.add("/bizapi/loginv3");
        mBizVerifyBgSourceWriteList.add("/bizapi/mobileloginv2");
        mBizVerifyBgSourceWriteList.add("/bizverify/sendMobileLoginSms");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String bizLoginToken = null;
        if (isInLoginTokenWriteList(chain.request())) {
            String tokenValue = EPassportSDK.getInstance().getToken(mContext);
            if (!TextUtils.isEmpty(tokenValue)) {
                bizLoginToken = tokenValue;
            }
        }

        // Any failure while building the signed request is rethrown as an IOException, and a
        // SecurityException from the rest of the chain is wrapped the same way. OkHttp callers
        // then see both through their normal network-failure path.
        Request request = null;
        try {
            request = appendPublicParams(chain, bizLoginToken);
        } catch (Exception e) {
            throw new IOException(e);
        }
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (SecurityException e) {
            throw new IOException(e);
        }
        return response;
    }

    @NonNull
    private Request appendPublicParams(Chain chain, String bizLoginToken) {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        //获取账号参数
        AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
        // 添加指纹到body中
        RequestBody body = chain.request().body();
        // Only form bodies get the fingerprint; JSON, multipart or absent bodies, such as a GET's,
        // are sent unchanged. addEncoded keeps names and values in their encoded form so they are
        // not encoded twice, and the fingerprint is not part of the signed parameters below.
        if (body instanceof FormBody) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            FormBody formBody = (FormBody) body;
            //将以前的参数添加
            for (int i = 0; i < formBody.size(); i++) {
                bodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
            }
            //添加新的参数
            bodyBuilder.addEncoded("fingerprint", TextUtils.isEmpty(accountParams.getFingerPrint()) ? "" : accountParams.getFingerPrint());

            String method = request.method();
            requestBuilder.method(method, bodyBuilder.build());
            request = requestBuilder.build();
        }

        //公共参数
        Map<String, String> params = new HashMap<>();
        params.put("utm_medium", "android");
        params.put("uuid", TextUtils.isEmpty(accountParams.getUuid()) ? "" : accountParams.getUuid());
        params.put("utm_campaign", "uisdk1.0");
        params.put("appkey", accountParams.getAppKey());
        params.put("utm_term", accountParams.getAppVersion());
        // Request time is in whole seconds, so 1700000000123 ms becomes 1700000000.
        params.put("reqtime", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("bg_source", String.valueOf(accountParams.getBgSource()));
        if (!TextUtils.isEmpty(bizLoginToken)) {
            params.put("bizlogintoken", bizLoginToken);
        }

        HttpUrl httpUrl = request.url();
        Set<String> queryNames = httpUrl.queryParameterNames();
        // Query parameters are put after the public ones, so a query value with the same name
        // replaces the public value. For a repeated name, only the first value is kept.
        for (String name : queryNames) {
            params.put(name, httpUrl.queryParameter(name));
        }

        // params holds at least seven entries here, so sortMapByKey never takes its null branch.
        // The TreeMap keeps keys in ascending String order.
        Map<String, String> map = sortMapByKey(params);
        String sb = accountParams.getAppSecret();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Null, empty and "0" values are left out of the signed string. For example, appkey=k,
            // bg_source=0 and an empty uuid give the secret followed by "appkeyk".
            if (entry.getValue() != null && entry.getValue().length() != 0 && !entry.getValue().equals("0")) {
                sb += entry.getKey() + entry.getValue();
            }
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(sb.getBytes());
            sb = byte2hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        // 生成签名
        map.put("sign", sb);
        HttpUrl.Builder builder = request.url().newBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Removing before adding replaces the original query values instead of duplicating
            // them. Since every original name is in the map, the final query lists all parameters
            // in sorted key order.
            builder.removeAllQueryParameters(entry.getKey());
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        //重新给url赋值加入公共参数
        return request.newBuilder().url(builder.build()).build();
    }

    /**
     * sha1加密结果转换字符串
     *
     * @param hash 摘要字节
     * @return 小写十六进制字符串
     */
    private String byte2hex(byte[] hash) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : hash) {
            // Each byte gives its high nibble first, then its low nibble. The sign-extended >>>
            // result is masked with 0x0f, so 0xA3 yields 'a' then '3'. 48 and 97 are the codes of
            // '0' and 'a', and a 20-byte SHA-1 digest becomes 40 hex characters.
            for (int i = 0; i < 2; i++) {
                int shift = 4 - 4 * i;
                int halfByte = (b >>> shift) & 0x0f;
                char hexDigit;
                if (0 <= halfByte && halfByte <= 9) {
                    hexDigit = (char) (halfByte + 48);
                } else {
                    hexDigit = (char) ((halfByte - 10) + 97);
                }
                hexString.append(hexDigit);
            }
        }
        return hexString.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * 是否在需要携带BizToken请求的列表中
     *
     * @param request Request
     * @return 是否在列表中
     */
    private boolean isInLoginTokenWriteList(Request request) {
        // Matching uses the whole URL string, so a listed path appearing anywhere in it, such as
        // inside a query value, also counts.
        String url = request.url().toString();
        if (!TextUtils.isEmpty(url)) {
            for (String fWord : mBizLoginTokenWriteList) {
                if (url.contains(fWord)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否在bg_source校验请求的列表中
     *
     * @param request Request
     * @return 是否在列表中
     */
    private boolean isInVerifyBgSourceList(Request request) {
        String url = request.url().toString();
        if (!TextUtils.isEmpty(url)) {
            for (String fWord : mBizVerifyBgSourceWriteList) {
                if (url.contains(fWord)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    /**
     * Returns null for null or empty input, otherwise a sorted copy; the comparator gives the same
     * order as String's natural ordering.
     */
    private Map<String, String> sortMapByKey(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<>(new MapKeyComparator());
        sortMap.putAll(params);
        return sortMap;
    }
}
