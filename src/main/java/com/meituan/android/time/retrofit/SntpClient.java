/*
 * Builds one shared Retrofit client for the time service and returns calls that fetch network time
 * as SntpNetWorkResult. The client uses the first caller's RawCall.Factory and a Gson converter,
 * and fetchNetTime returns the Call without running it.
 */
package com.meituan.android.time.retrofit;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class SntpClient {

    /**
     * volatile lets the double-checked lock in getInstance hand a fully built client to other
     * threads.
     */
    private static volatile SntpClient instance;

    private Retrofit retrofit;

    private static String baseUrl;

    static {
        b.a("");
        baseUrl = "http://time-api.example/";
    }

    private SntpClient(RawCall.Factory rawCallFactory) {
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .callFactory(rawCallFactory)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static SntpClient getInstance(RawCall.Factory rawCallFactory) {
        if (instance == null) {
            synchronized (SntpClient.class) {
                if (instance == null) {
                    // Only the first caller's factory is used; later calls get this instance and
                    // ignore their argument.
                    instance = new SntpClient(rawCallFactory);
                }
            }
        }
        return instance;
    }

    public Call<SntpNetWorkResult> fetchNetTime() {
        SntpTimeService service = retrofit.create(SntpTimeService.class);
        return service.getStandardNetTime();
    }
}
