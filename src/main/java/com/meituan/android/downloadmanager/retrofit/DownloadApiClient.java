/*
 * Keeps one process-wide Retrofit instance built on an OkHttp client, a shared Gson converter and
 * a mock interceptor. Callers obtain it through getInstance and then call fetchDownloadBody, which
 * returns a Call for a download body that has not been run. Only the first service given to
 * getInstance is used; the interceptor reads that service's current URL each time it runs.
 */
package com.meituan.android.downloadmanager.retrofit;

import com.meituan.android.downloadmanager.MultiDownloadService;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.mock.MockInterceptor;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DownloadApiClient {

    private Retrofit retrofit;
    private static volatile DownloadApiClient instance;

    static {
        b.a("7e3e69da78ae3bdd6b3a3c920d8a8a9c");
    }

    private DownloadApiClient(final MultiDownloadService downloadService) {
        // Timeouts are given in milliseconds: 60 * 1000 = 60000, a 60-second connect, and 20 *
        // 1000, a 20-second read.
        OkHttp3CallFactory callFactory = OkHttp3CallFactory.create(new OkHttpClient.Builder()
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .build());
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .callFactory(callFactory)
                .addConverterFactory(ConverterFactoryProvider.getConverterFactory())
                .addInterceptor(new MockInterceptor(downloadService.getApplicationContext(), new MockInterceptor.UUIDListener() {
                    @Override
                    public String getUUID() {
                        return downloadService.getCurrentUrl();
                    }
                }))
                .build();
    }

    /**
     * Later calls ignore their argument, and the anonymous listener keeps the first service
     * referenced for the life of the singleton.
     */
    public static DownloadApiClient getInstance(final MultiDownloadService downloadService) {
        if (instance == null) {
            synchronized (DownloadApiClient.class) {
                if (instance == null) {
                    instance = new DownloadApiClient(downloadService);
                }
            }
        }
        return instance;
    }


    /**
     * Passes url, range and headers through unchanged; the returned Call is not yet run, so the
     * caller decides whether to execute or enqueue it.
     */
    public Call<ResponseBody> fetchDownloadBody(String url, String range, Map<String, String> headers) {

        // Creates a new interface proxy on every call instead of caching one.
        DownloadInterface downloadInterface = retrofit.create(DownloadInterface.class);
        return downloadInterface.getDownloadBody(url, range, headers);
    }
}
