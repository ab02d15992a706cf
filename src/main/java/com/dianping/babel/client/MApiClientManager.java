/*
 * Keeps one process-wide manager, created by the holder class on the first getInstance call. init
 * stores the Context and MApiService, and getApiClient builds a single MApiClient from them on
 * first use. init must therefore run before that first call, and a later init does not change a
 * client already built.
 */
package com.dianping.babel.client;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.paladin.PaladinResources;

public class MApiClientManager {
    static {
        PaladinResources.record("3f27a2f78e0da837ffe71d4f5335f976");
    }

    public static class InstanceHolder {
        static MApiClientManager  instance = new MApiClientManager();
    }

    public static MApiClientManager getInstance(){
        return MApiClientManager.InstanceHolder.instance;
    }

    private MApiService service;

    /**
     * volatile lets double-checked locking publish a fully built client to other threads.
     */
    private volatile MApiClient apiClient;

    public Context getContext() {
        return context;
    }

    private Context context;

    public void init (Context context, MApiService mapiService) {
        this.context = context;
        this.service = mapiService;
    }


    public MApiClient getApiClient() {
        if(apiClient == null){
            synchronized (MApiClientManager.class) {
                if(apiClient == null) {
                    apiClient = new MApiClient(service, context);
                }
            }
        }
        return apiClient;
    }

    private MApiClientManager(){

    }
}
