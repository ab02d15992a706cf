/*
 * Process-wide singleton that sends plain requests to an MCRequestImpl built eagerly from the app
 * context, and sends MAPI requests and hook registration to one MCMAPIRequestImpl created on first
 * use.
 */
package com.meituan.doraemon.api.net.request;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;

import org.json.JSONObject;

/**
 * 网络请求实现类
 * */
public class MCNetwork implements INetwork {

    static {
        b.a("4d72e2cbb8d9b1556042e2351e4d5819");
    }
    private MCRequestImpl mRequestImpl;
    private MCMAPIRequestImpl mapiRequestImpl;

    private MCNetwork() {
        APIEnviroment apiEnviroment = APIEnviroment.getInstance();
        mRequestImpl = new MCRequestImpl(apiEnviroment.getAppContext());
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads both
     * constructing, and volatile makes the finished instance visible.
     */
    public static MCNetwork getInstance() {
        if (sInstance == null) {
            synchronized (MCNetwork.class) {
                if (sInstance == null) {
                    sInstance = new MCNetwork();
                }
            }
        }
        return sInstance;
    }

    private static volatile MCNetwork sInstance;

    @Override
    public void request(JSONObject reqData, IRequestCallback requestCallback) {
        mRequestImpl.request(reqData, requestCallback);
    }

    @Override
    public void mapi(JSONObject reqData, IRequestCallback callback) {
        getMapiRequestImpl().request(reqData, callback);
    }

    public void addMapiCallback(IMapiCallback callback){
        getMapiRequestImpl().addMapiCallback(callback);
    }

    public void removeMapiCallback(IMapiCallback callback){
        getMapiRequestImpl().removeMapiCallback(callback);
    }

    /**
     * Synchronized so concurrent first callers share one instance, which also keeps hooks added
     * before the first mapi call.
     */
    private synchronized MCMAPIRequestImpl getMapiRequestImpl() {
        if(mapiRequestImpl == null) {
            mapiRequestImpl = new MCMAPIRequestImpl();
        }
        return mapiRequestImpl;
    }
}
