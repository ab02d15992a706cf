/*
 * Signs each request that passes through it before it reaches the network. It gathers the method,
 * Content-MD5, content type, a fresh GMT date, the full request URL and the current headers. It
 * builds a string to sign with SignatureUtils and hands that string to the supplied Signer. The
 * returned value is attached as the Authorization header, together with the same Date and the
 * configured Host.
 */
package com.meituan.android.mss.net;

import com.meituan.android.mss.utils.DateUtils;
import com.meituan.android.mss.utils.HostConfig;
import com.meituan.android.mss.utils.LogUtils2;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.List;

public class AuthInterceptor implements Interceptor {

    private final Signer signer;

    static {
        b.a("9c14f40f29a26b5cbd6685b241d28e6a");
    }

    public AuthInterceptor(Signer signer) {
        this.signer = signer;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // One timestamp feeds both the string to sign and the Date header, so the two always
        // agree.
        String date = DateUtils.formatGmtNow();
        String key = request.url();
        String contentMD5 = request.header("Content-MD5") == null ? "" : request.header("Content-MD5");
        String contentType = getContentType(request.body());
        String method = request.method();
        Request newRequest = builder.build();
        // Headers are read before Authorization, Date and Host are added, so those three never
        // enter the string to sign.
        List<Header> headers = newRequest.headers();

        String stringToSign = SignatureUtils.buildStringToSign(method, contentMD5, contentType, date, key, headers);
        LogUtils2.log("mss_android", "stringToSign = " + stringToSign);
        String authorization = signer.sign(stringToSign);
        LogUtils2.log("mss_android", "authorization = ***");

        builder.addHeader("Authorization", authorization);
        builder.addHeader("Date", date);
        builder.addHeader("Host", HostConfig.getHost());
        request = builder.build();
        return chain.proceed(request);
    }

    /**
     * Returns an empty string for a request with no body or a body with no content type, which
     * keeps the content-type line present but blank.
     */
    private String getContentType(RequestBody requestBody) {
        if (requestBody == null) {
            return "";
        }
        String mediaType = requestBody.contentType();
        return mediaType == null ? "" : mediaType;
    }

    public interface Signer {
        String sign(String stringToSign);
    }
}
