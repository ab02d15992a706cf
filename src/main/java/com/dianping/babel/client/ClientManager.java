/*
 * Singleton holding the app's networking context. init stores a Context and an MApiService.
 * getMApiClient builds one MApiClient from them on first use and then keeps returning it. init
 * must run before the first getMApiClient call, because the client is never rebuilt and would
 * otherwise keep null inputs.
 */
package com.dianping.babel.client;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.paladin.b;

public class ClientManager {

    private volatile Context context;

    private volatile MApiService mMApiService;

    private volatile MApiClient mMApiClient;

    private ClientManager() {
    }

    static {
        b.a("3f27a2f78e0da837ffe71d4f5335f976");
    }

    public Context getContext() {
        return context;
    }

    public static ClientManager getInstance() {
        return Holder.instance;
    }

    public void init(Context context, MApiService service) {
        this.context = context;
        this.mMApiService = service;
    }

    public MApiClient getMApiClient() {
        // The volatile field and the second null check inside the lock stop two threads on a first
        // call from each building a client.
        if (mMApiClient == null) {
            synchronized (ClientManager.class) {
                if (mMApiClient == null) {
                    mMApiClient = new MApiClient(mMApiService, context);
                }
            }
        }
        return mMApiClient;
    }

    public static class Holder {
        static ClientManager instance = new ClientManager();
    }
}
