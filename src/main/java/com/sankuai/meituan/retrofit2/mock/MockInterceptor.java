package com.sankuai.meituan.retrofit2.mock;

import android.content.Context;
import android.net.Uri;

import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * While the app's mock switch is on (debug builds), sends each request to the mock server with the
 * client's id (uuid) the listener gives; otherwise the request goes as it is.
 */
public class MockInterceptor implements Interceptor {
    private final Context context;
    private final UUIDListener listener;

    public interface UUIDListener {
        String getUUID();
    }

    public MockInterceptor(Context context, UUIDListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String mocked = RxNVNetworkMockInterceptor.instance().mockUrlOf(request.url());
        if (!mocked.equals(request.url())) {
            String uuid = listener == null ? null : listener.getUUID();
            if (uuid != null) {
                mocked = Uri.parse(mocked).buildUpon().appendQueryParameter("uuid", uuid).build().toString();
            }
            request = request.newBuilder().url(mocked).build();
        }
        return chain.proceed(request);
    }
}
