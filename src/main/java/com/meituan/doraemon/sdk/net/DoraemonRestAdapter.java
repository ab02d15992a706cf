/*
 * Holds one shared Retrofit client bound to a fixed base URL and offers two calls over it, a file
 * download and a mini-program info query, each returned as an Rx Observable. getInstance builds
 * the client on first use. Each call then creates the matching service proxy from that client and
 * forwards its arguments.
 */
package com.meituan.doraemon.sdk.net;

import android.content.Context;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.net.retrofit.DoraemonRetrofit2Factory;
import com.meituan.doraemon.sdk.launcher.MCResponseModel;
import com.meituan.doraemon.sdk.net.service.InstallService;
import com.meituan.doraemon.sdk.net.service.LauncherService;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.util.Map;

import rx.Observable;

public class DoraemonRestAdapter implements InstallService {

    private Retrofit mDoraemonRestAdapter;


    private static final String DORAEMON_ONLINE_URL = "https://xxxx.service.example/xxx";

    //单例
    private static volatile DoraemonRestAdapter restAdapter;

    static {
        b.a("b953205f9c97c083809f2fd958d21dcc");
    }

    public static DoraemonRestAdapter getInstance(Context context) {
        // Double-checked locking over the volatile field: the inner check stops two threads that
        // both saw null from building two instances. Context arguments passed after the first
        // build are ignored.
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

    /**
     * 下载文件的指定方法
     * @param url
     */
    @Override
    public Observable<ResponseBody> downLoadFile(String url) {
        return mDoraemonRestAdapter.create(InstallService.class).downLoadFile(url);
    }

    public Observable<MCResponseModel> getDoraemonInfo(Map queryParams) {
        LauncherService service = mDoraemonRestAdapter.create(LauncherService.class);
        return service.getDoraemonInfo(queryParams);
    }

}
