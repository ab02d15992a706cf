/*
 * Registers DoraemonRequestInterceptor with Doraemon's request module under the "mc" channel key.
 * It gives null for the channel-independent collection, so only that channel gets the interceptor.
 * @Keep stops shrinking tools from removing the class.
 */
package com.dianping.pndoraemon;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.net.interceptors.IMCRequestModuleInterceptors;
import com.meituan.doraemon.api.net.interceptors.MCRequestModuleInterceptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@Keep
public class MCPrefetchRequestInterceptors implements IMCRequestModuleInterceptors {

    static {
        PaladinResources.record("f6f9d4b1a4e7cf1f52a8b5420152d4f6");
    }

    @Override
    public Collection<MCRequestModuleInterceptor> getRequestModuleInterceptors() {
        return null;
    }

    @Override
    public Map<String, MCRequestModuleInterceptor> getRequestModuleInterceptorsByChannel() {
        Map<String, MCRequestModuleInterceptor> map = new HashMap<>();
        // A new interceptor is created on each call; it holds no state.
        map.put("mc", new DoraemonRequestInterceptor());
        return map;
    }
}
