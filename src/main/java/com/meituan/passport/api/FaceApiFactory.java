/*
 * Gives AbsApiFactory the FaceApi interface and the face base URL; callers reach the client
 * through getInstance().create().
 */
package com.meituan.passport.api;

/**
 * Lazily created singleton handing out the FaceApi client.
 */
public class FaceApiFactory extends AbsApiFactory<FaceApi> {

    private static FaceApiFactory instance;

    public static FaceApiFactory getInstance() {
        if (instance == null) {
            synchronized (FaceApiFactory.class) {
                // The outer check skips the lock once the factory exists; the inner one, under the
                // class lock, keeps racing callers from making a second factory.
                if (instance == null) {
                    instance = new FaceApiFactory();
                }
            }
        }
        return instance;
    }

    @Override
    protected Class<FaceApi> getApiClass() {
        return FaceApi.class;
    }

    @Override
    protected String getBaseUrl(int environmentMode) {
        return "https://passport.vendor.example/face/api/";
    }
}
