/*
 * Keeps a process-wide registry of request-module interceptors in two parts: one global list, and
 * per-channel lists keyed by a channel business id. Callers add or remove interceptors one at a
 * time, or as a group from an IMRNRequestModuleInterceptors provider; the group methods unpack the
 * provider's global collection and its channel map and pass each item to the single-item methods.
 * Before answering, both lookup methods merge in providers found through ServiceLoader, once, and
 * only after ServiceLoader reports it is initialized. The backing collections are copy-on-write
 * lists and a concurrent map, so registration and lookup can run on different threads without a
 * shared lock.
 */
package com.meituan.android.mrn.network;

import android.text.TextUtils;

import com.meituan.doraemon.api.basic.MultiValueMap;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MRNRequestInterceptorManager {

    static {
        b.a("c32cac2867890d4b499efbec6e3f107f");
    }

    /**
     * Single shared instance; the constructor is private, so every registration and lookup goes
     * through this object.
     */
    public static final MRNRequestInterceptorManager INSTANCE = new MRNRequestInterceptorManager();

    private MRNRequestInterceptorManager() {

    }

    /**
     * Set only after the loaded interceptors have been merged. While ServiceLoader.isInitialized() returns false it stays
     * false, so every later channel lookup tries again.
     */
    private boolean mIsHandledRequestModuleInterceptorsFromServiceLoader = false;

    /**
     * Channel id to interceptors; the config builds a ConcurrentHashMap for the keys and a fresh
     * CopyOnWriteArrayList for each channel's values.
     */
    protected MultiValueMap<String, MRNRequestModuleInterceptor> mMRNRequestModuleInterceptorMap =
            new MultiValueMap<>(new MultiValueMap.Config<String, MRNRequestModuleInterceptor>() {
                @Override
                public Collection<MRNRequestModuleInterceptor> newCollection() {
                    return new CopyOnWriteArrayList<>();
                }

                @Override
                public Map<String, Collection<MRNRequestModuleInterceptor>> newMap() {
                    return new ConcurrentHashMap<>();
                }

                @Override
                public boolean allowDuplicateValues() {
                    return true;
                }
            }

            );

    /**
     * Interceptors that apply to every channel; add does not check for an existing entry, so
     * adding the same interceptor twice stores it twice, and one remove drops only the first copy.
     */
    protected CopyOnWriteArrayList<MRNRequestModuleInterceptor> mMRNRequestModuleInterceptorList =
            new CopyOnWriteArrayList<>();

    /**
     * 添加到全局拦截器列表中
     *
     * @param interceptor
     */
    public void addRequestModuleInterceptor(MRNRequestModuleInterceptor interceptor) {
        // A null interceptor is ignored rather than stored, so lookups never hand out null
        // entries.
        if (interceptor == null) {
            return;
        }
        this.mMRNRequestModuleInterceptorList.add(interceptor);
    }

    /**
     * 添加到渠道的拦截器列表中
     *
     * @param channelBizId
     * @param interceptor
     */
    public void addRequestModuleInterceptorByChannel(String channelBizId, MRNRequestModuleInterceptor interceptor) {
        // A null or empty channel id is ignored as well, so nothing is ever stored under an empty
        // key.
        if (interceptor == null || TextUtils.isEmpty(channelBizId)) {
            return;
        }
        this.mMRNRequestModuleInterceptorMap.put(channelBizId, interceptor);
    }

    /**
     * 从全局拦截器列表中移除
     *
     * @param interceptor
     */
    public void removeRequestModuleInterceptor(MRNRequestModuleInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        this.mMRNRequestModuleInterceptorList.remove(interceptor);
    }

    /**
     * 从渠道的拦截器列表中移除
     *
     * @param channelBizId
     * @param interceptor
     */
    public void removeRequestModuleInterceptorByChannel(String channelBizId, MRNRequestModuleInterceptor interceptor) {
        if (interceptor == null || TextUtils.isEmpty(channelBizId)) {
            return;
        }
        // Only this interceptor is taken out of this channel; other interceptors registered for
        // the channel stay.
        this.mMRNRequestModuleInterceptorMap.remove(channelBizId, interceptor);
    }

    /**
     * 添加一堆拦截器
     *
     * @param requestModuleInterceptors
     */
    public void addRequestModuleInterceptors(IMRNRequestModuleInterceptors requestModuleInterceptors) {
        if (requestModuleInterceptors == null) {
            return;
        }

        // The provider's global collection and channel map are handled independently; either may
        // be null and is then skipped. Because the channel map holds one value per key, a provider
        // contributes at most one interceptor per channel.
        Collection<MRNRequestModuleInterceptor> requestModuleInterceptorList =
                requestModuleInterceptors.getRequestModuleInterceptors();
        if (requestModuleInterceptorList != null) {
            for (MRNRequestModuleInterceptor interceptor : requestModuleInterceptorList) {
                this.addRequestModuleInterceptor(interceptor);
            }
        }

        Map<String, MRNRequestModuleInterceptor> requestModuleInterceptorMap =
                requestModuleInterceptors.getRequestModuleInterceptorsByChannel();
        if (requestModuleInterceptorMap != null) {
            for (Map.Entry<String, MRNRequestModuleInterceptor> entry : requestModuleInterceptorMap.entrySet()) {
                this.addRequestModuleInterceptorByChannel(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 移除一堆拦截器
     *
     * @param requestModuleInterceptors
     */
    public void removeRequestModuleInterceptors(IMRNRequestModuleInterceptors requestModuleInterceptors) {
        if (requestModuleInterceptors == null) {
            return;
        }

        // Removal mirrors the add path item by item and relies on the interceptor's equals to find
        // the stored entry.
        Collection<MRNRequestModuleInterceptor> requestModuleInterceptorList =
                requestModuleInterceptors.getRequestModuleInterceptors();
        if (requestModuleInterceptorList != null) {
            for (MRNRequestModuleInterceptor interceptor : requestModuleInterceptorList) {
                this.removeRequestModuleInterceptor(interceptor);
            }
        }

        Map<String, MRNRequestModuleInterceptor> requestModuleInterceptorMap =
                requestModuleInterceptors.getRequestModuleInterceptorsByChannel();
        if (requestModuleInterceptorMap != null) {
            for (Map.Entry<String, MRNRequestModuleInterceptor> entry : requestModuleInterceptorMap.entrySet()) {
                this.removeRequestModuleInterceptorByChannel(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 处理从ServiceLoader中加载的Interceptors
     */
    private void handleRequestModuleInterceptorsFromServiceLoader() {
        // This check runs without the lock; it skips the work once merging is done, and defers it
        // while ServiceLoader is not yet initialized.
        if (this.mIsHandledRequestModuleInterceptorsFromServiceLoader ||
                !ServiceLoader.isInitialized()) {
            return;
        }
        // The lock keeps two concurrent first lookups from both merging providers; since adds do
        // not deduplicate, a second merge would register every interceptor twice.
        synchronized (this) {
            // Checked again under the lock because another thread may have finished merging while
            // this one waited.
            if (this.mIsHandledRequestModuleInterceptorsFromServiceLoader) {
                return;
            }

            List<IMRNRequestModuleInterceptors> interceptorsList =
                    ServiceLoader.loadServices(IMRNRequestModuleInterceptors.class, null);
            if (interceptorsList != null && !interceptorsList.isEmpty()) {
                for (IMRNRequestModuleInterceptors interceptors : interceptorsList) {
                    this.addRequestModuleInterceptors(interceptors);
                }
            }
            // Set even when no providers were found, so an empty result is not loaded again.
            this.mIsHandledRequestModuleInterceptorsFromServiceLoader = true;
        }

    }

    public List<MRNRequestModuleInterceptor> getRequestModuleInterceptorsByChannel(String channel) {
        // Loading happens lazily, on the first lookup.
        this.handleRequestModuleInterceptorsFromServiceLoader();

        // The result is a fresh copy, so callers may change it without touching the registry; an
        // unknown channel gives an empty list.
        List<MRNRequestModuleInterceptor> interceptors = new CopyOnWriteArrayList<>();
        Collection<MRNRequestModuleInterceptor> channelInterceptors =
                this.mMRNRequestModuleInterceptorMap.get(channel);
        if (channelInterceptors != null) {
            interceptors.addAll(channelInterceptors);
        }
        return interceptors;
    }

    public List<MRNRequestModuleInterceptor> getRequestModuleInterceptors() {
        this.handleRequestModuleInterceptorsFromServiceLoader();
        // The returned view is read-only but live: interceptors added later show up in it.
        return Collections.unmodifiableList(this.mMRNRequestModuleInterceptorList);
    }
}
