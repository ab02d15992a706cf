/*
 * Builds one process-wide Retrofit instance for a fixed base URL and routes two calls through it.
 * One is a file download that returns the raw ResponseBody; the other is an info query, taking a
 * parameter map, that returns MCResponseModel. Both hand back RxJava Observables from service
 * proxies made on demand.
 */
package com.meituan.doraemon.net;

import android.content.Context;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.launcher.MCResponseModel;
import com.meituan.doraemon.net.retrofit.DoraemonRetrofit2Factory;
import com.meituan.doraemon.net.service.InstallService;
import com.meituan.doraemon.net.service.LauncherService;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.util.Map;

import rx.Observable;

public class DoraemonRestAdapter implements InstallService {
    private static final String DORAEMON_ONLINE_URL = "https://xxxx.example/xxx";
    private Retrofit mDoraemonRestAdapter;

    private static volatile DoraemonRestAdapter restAdapter;

    static {
        b.a("725d8a2b72c485410819b3490a3c88cd");
    }

    /**
     * Double-checked lazy creation, where the volatile field keeps a partly built adapter from
     * being seen by other threads. Only the context given on the very first call is used; contexts
     * passed later are ignored.
     */
    public static DoraemonRestAdapter getInstance(Context context) {
        if (restAdapter == null) {
            synchronized (DoraemonRestAdapter.class) {
                if (restAdapter == null) {
                    restAdapter = new DoraemonRestAdapter(context);
                }
            }
        }
        return restAdapter;
    }

    private DoraemonRestAdapter(Context context) {
        mDoraemonRestAdapter = DoraemonRetrofit2Factory.getInstance(context, DORAEMON_ONLINE_URL);
    }

    @Override
    public Observable<ResponseBody> downLoadFile(String fileUrl) {
        // Each call creates a new service proxy from the shared Retrofit instance, and the adapter
        // implements InstallService only to forward to that proxy.
        InstallService fileService = mDoraemonRestAdapter.create(InstallService.class);
        return fileService.downLoadFile(fileUrl);
    }

    public Observable<MCResponseModel> getDoraemonInfo(Map paramsMap){
        LauncherService launcherService = mDoraemonRestAdapter.create(LauncherService.class);
        return launcherService.getDoraemonInfo(paramsMap);
    }
}
