/*
 * Retrofit2 interceptor that adds a "siua" header carrying the bytes from
 * MTGuard.userIdentification(), decoded as a string and URL-encoded with NetUtils.encodeURL. When
 * that value is empty, the request is forwarded unchanged.
 */
package com.meituan.doraemon.api.net.interceptors;

import android.text.TextUtils;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.utils.NetUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class MTGuardInterceptor implements Interceptor {

    static {
        PaladinResources.record("2a239a4d5d741a6e5284c044e1cebe9e");
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        String headVal = null;
        Request request = chain.request();
        headVal = getSiua();
        if (!TextUtils.isEmpty(headVal)) {
            request = request.newBuilder().addHeader("siua", NetUtils.encodeURL(headVal)).build();
        }

        return chain.proceed(request);
    }

    /**
     * Any exception from userIdentification and a null result both become "", which makes
     * intercept skip the header; the bytes are decoded with the platform default charset.
     */
    private String getSiua() {
        byte[] data = null;
        try {
            data = MTGuard.userIdentification();
        } catch (Exception ignore) {

        }

        if (data == null) {
            return "";
        }
        return new String(data);
    }
}
