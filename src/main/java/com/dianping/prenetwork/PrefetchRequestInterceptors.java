/*
 * Builds a fresh map that gives each channel named by PrefetchManager its own new
 * PrefetchRequestInterceptor, and offers no channel-independent interceptors.
 */
package com.dianping.prenetwork;

import android.support.annotation.Keep;

import com.meituan.android.mrn.network.IMRNRequestModuleInterceptors;
import com.meituan.android.mrn.network.MRNRequestModuleInterceptor;
import com.meituan.android.paladin.b;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class PrefetchRequestInterceptors implements IMRNRequestModuleInterceptors {
    static {
        b.a("06f8ade9cccb903e0a7f8bf76039b80c");
    }

    @Override
    public Map<String, MRNRequestModuleInterceptor> getRequestModuleInterceptorsByChannel() {
        Map<String, MRNRequestModuleInterceptor> map = new HashMap<>();

        List<String> list = PrefetchManager.getInstance().getChannelList();

        // A null or empty channel list yields an empty map rather than null.
        if (list == null || list.size() == 0) {
            return map;
        }

        // A repeated channel name overwrites its earlier entry, so each channel keeps one
        // interceptor.
        for (String channel : list) {
            map.put(channel, new PrefetchRequestInterceptor());
        }

        return map;
    }

    @Override
    public Collection<MRNRequestModuleInterceptor> getRequestModuleInterceptors() {
        return null;
    }
}
