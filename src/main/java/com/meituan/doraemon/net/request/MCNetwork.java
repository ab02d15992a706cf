/*
 * Process-wide INetwork facade. request goes to MCRequestImpl, which is built eagerly with the app
 * context, and mapi goes to an MCMAPIRequestImpl created on first use.
 */
package com.meituan.doraemon.net.request;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;

import org.json.JSONObject;

/**
 * Network interface
 */

public class MCNetwork implements INetwork {

    private MCRequestImpl mRequestImpl;
    private static volatile MCNetwork sInstance;
    private volatile MCMAPIRequestImpl mapiRequestImpl;

    static {
        b.a("05a942127ba8cba25c2bfe9d273fbce1");
    }

    private MCNetwork() {
        mRequestImpl = new MCRequestImpl(MCEnviroment.getAppContext());
    }

    /**
     * Double-checked locking on the class, with the volatile sInstance keeping a half-built
     * instance from being seen.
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


    public void request(JSONObject param, final IRequestCallback callback) {
        mRequestImpl.request(param, callback);
    }

    @Override
    public void mapi(JSONObject param, IRequestCallback callback) {
        // Lazy creation means MApiService is read from MCEnviroment only at the first mapi call,
        // and that value is kept for the singleton's lifetime.
        if (mapiRequestImpl == null) {
            synchronized (this) {
                if (mapiRequestImpl == null) {
                    mapiRequestImpl = new MCMAPIRequestImpl();
                }
            }
        }
        mapiRequestImpl.request(param, callback);
    }

}
