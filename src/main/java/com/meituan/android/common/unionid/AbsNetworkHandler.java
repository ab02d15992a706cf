package com.meituan.android.common.unionid;

import java.util.Map;

/**
 * The app's way to ask its server for the union id: {@link UnionIdHandler} hands the url and the
 * parameters ("unionid": the id known so far, "data": the device info as JSON) and gets the
 * server's answer back through the callback.
 */
public abstract class AbsNetworkHandler {

    public interface INetworkCallback {
        /** The server's answer as text; "" when there is none. */
        void success(String result);
    }

    public abstract void sendRequest(String url, Map<String, ? extends Object> params, INetworkCallback callback);
}
