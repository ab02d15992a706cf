/*
 * Rewrites each outgoing request before passing it down the chain. It adds an HMAC-SHA1
 * Authorization header with a matching Date header, a uuid header and an optional swimlane header.
 * A form body is turned into a JSON body that holds the form fields plus a utmParam entry carrying
 * common client parameters. The session token from EPassportSDK joins those parameters unless
 * isNoTokenUrl matches the URL.
 */
package com.meituan.epassport.libcore.networkv2.interceptor;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.utils.GsonUtils;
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

public class AuthInterceptor implements Interceptor {
    /**
     * Substrings matched anywhere in the request URL; a match means no token is fetched or sent.
     */
    private static final List<String> noTokenPaths;
    static{
        b.a("f17702657c22201503c0670250927531");
        noTokenPaths = new ArrayList<>();
        noTokenPaths.add("/gw/password");
        noTokenPaths.add("/gw/mobileSwitch");
        noTokenPaths.add("/gw/sendLoginSmsCode");
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = null;
        // A null or empty URL counts as needing a token; if the SDK returns no token, no token
        // parameter is added below.
        if(!isNoTokenUrl(request.url()))
            token = EPassportSDK.getInstance().getToken(EPassportSDK.getInstance().getContext());
        Request.Builder newBuilder = request.newBuilder();
        AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();

        newBuilder.headers(request.headers());

        //----------Begin-----Set the parameters of the head----------//
        String responseDate = null;
        String signatureString = null;
        if ((null != request) && !TextUtils.isEmpty(request.url())) {
            Uri endPoint = Uri.parse(request.url());
            // Locale.US keeps day and month names in English on any device, and the GMT zone
            // matches the literal GMT suffix; this one string is both signed and sent as the Date
            // header.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            responseDate = sdf.format(new Date());
            signatureString = request.method().toUpperCase() + " " + endPoint.getPath() + "\n" + responseDate;
        }
        if (!TextUtils.isEmpty(signatureString)) {
            // If signing fails, the unsigned string is sent in its place
            String signature = signatureString;
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                // The key and the signed text are both turned into bytes with the platform default
                // charset.
                mac.init(new SecretKeySpec("YOUR_MWS_SECRET_KEY".getBytes(), mac.getAlgorithm()));
                byte[] rawHmac = mac.doFinal(signatureString.getBytes());
                signature = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException nsae) {
                nsae.printStackTrace();
            } catch (InvalidKeyException ike) {
                ike.printStackTrace();
            }
            newBuilder.addHeader("Authorization", "MWS EPASSPORT:" + signature);
            newBuilder.addHeader("Date", responseDate);
            // A null or empty uuid is sent as an empty header rather than left out.
            newBuilder.addHeader("uuid", TextUtils.isEmpty(accountParams.getUuid()) ? "" : accountParams.getUuid());
            String swimlane = EPassportSDK.getInstance().getSwimlane();
            if(!TextUtils.isEmpty(swimlane))
                newBuilder.addHeader("swimlane", swimlane);
        }
        //----------End-----Set the parameters of the head----------//
        //----------Begin-----common request parameter------------//
        Map<String, String> map = new HashMap<>();
        // These values end up as one JSON string under utmParam, not as separate fields.
        map.put("appKey", accountParams.getAppKey());
        map.put("bgSource", String.valueOf(accountParams.getBgSource()));
        map.put("fingerprint", TextUtils.isEmpty(accountParams.getFingerPrint()) ? "" : accountParams.getFingerPrint());
        map.put("platform", "android");
        map.put("sdkVersion", "6.0.5.2.1");
        map.put("uuid", TextUtils.isEmpty(accountParams.getUuid()) ? "" : accountParams.getUuid());
        map.put("version", accountParams.getAppVersion());
        map.put("language", accountParams.getLanguageEnv());
        if (!TextUtils.isEmpty(token))
            map.put("token", token);
        //----------End-----common request parameter------------//

        //----------Begin-----Recreate body------------//
        RequestBody body = request.body();
        // Only form bodies are rewritten; any other body, or none, goes out unchanged and the
        // parameters above are dropped.
        if (body instanceof FormBody) {
            Map<String, String> map2 = new HashMap<>();
            FormBody formBody = (FormBody) body;
            for (int i = 0; i < formBody.size(); i++) {
                // Encoded names and values are copied, so percent-escapes reach the JSON as they
                // are; a repeated name keeps only its last value.
                map2.put(formBody.encodedName(i), formBody.encodedValue(i));
            }
            // Overwrites any form field already named utmParam.
            map2.put("utmParam", GsonUtils.toJson(map));
            byte[] dataBytes = GsonUtils.toJson(map2).getBytes();
            newBuilder.body(RequestBodyBuilder.build(dataBytes, "application/json"));
        }
        //----------End-----Recreate body------------//
        request = newBuilder.build();
        // new URL throws MalformedURLException, an IOException, for a URL it cannot parse.
        HttpUrl.Builder httpUrlBuilder2 = HttpUrl.get(new URL(request.url())).newBuilder();
        return chain.proceed(request.newBuilder().url(httpUrlBuilder2.build().url().toString()).build());
    }

    private boolean isNoTokenUrl(String url){
        if(TextUtils.isEmpty(url))
            return false;

        // Plain substring test: /gw/password/reset would match, but /gw/login/password does not
        // contain /gw/password and still gets a token.
        for (String s :noTokenPaths){
            if(url.contains(s)){
                return true;
            }
        }

        return false;
    }
}
