/*
 * Base for network services. It holds 10-second connect and read timeouts and an ordered list of
 * interceptors, and leaves init and client creation to subclasses.
 */
package com.sankuai.xm.network.net;

import android.content.Context;

import com.sankuai.xm.network.net.config.NetConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNetService {
    public long connectTimeout = 10 * 1000;
    public long readTimeout = 10 * 1000;
    private List<Interceptor2> interceptors = new ArrayList<>();

    public abstract void init(Context context, NetConfig config);

    public abstract NetworkClient createClient(NetResponse request);

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    /**
     * Adds in call order. An interceptor already present by equals is not added twice.
     */
    public void addInterceptor(Interceptor2 interceptor) {
        //注意去除重复添加的拦截器
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    /**
     * Returns the live list, so changes made by a caller affect this service.
     */
    public List<Interceptor2> getInterceptors() {
        return interceptors;
    }

    /**
     * Returns false here; subclasses may override it.
     */
    public boolean isCompressed() {
        return false;
    }

    public interface Interceptor2 {
        NetResponse onRequest(NetResponse request);
        NetRequest onResponse(NetResponse request, NetRequest response);
    }
}
