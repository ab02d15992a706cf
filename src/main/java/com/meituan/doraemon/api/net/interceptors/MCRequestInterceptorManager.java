/*
 * Keeps the registry of MCRequestModuleInterceptor instances: a global CopyOnWriteArrayList and a
 * per-channel MultiValueMap built from a ConcurrentHashMap with CopyOnWriteArrayList values.
 * Interceptors come from explicit add and remove calls, or from every IMCRequestModuleInterceptors
 * returned by ServiceLoader. That load is tried lazily by each getter until ServiceLoader reports
 * it is initialized, and after one completed pass it is not repeated. The channel getters return
 * new lists, and the global getter returns a read-only view of the live list.
 */
package com.meituan.doraemon.api.net.interceptors;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.MultiValueMap;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 作用：RN/H5 通过网路拦截器 发送自定义请求
 */
public class MCRequestInterceptorManager {

    static {
        PaladinResources.record("10a2e44f27c4678ff0ccd9470ded1b8d");
    }

    /**
     * Public static field holding the shared instance; the constructor is private.
     */
    public static MCRequestInterceptorManager INSTANCE = new MCRequestInterceptorManager();

    /**
     * Set only inside the synchronized block after ServiceLoader services have been merged; until
     * then every getter tries again.
     */
    private boolean mIsHandledRequestModuleInterceptorsFromServiceLoader = false;
    private MCRequestInterceptorManager() {
    }

    /**
     * 基于 channel 的 能力 (即对外功能 API)
     */
    protected MultiValueMap<String, MCRequestModuleInterceptor> mMCRequestModuleInterceptorMap = new MultiValueMap<String, MCRequestModuleInterceptor>(
            new MultiValueMap.Config<String, MCRequestModuleInterceptor>() {
                @Override
                public Collection<MCRequestModuleInterceptor> newCollection() {
                    return new CopyOnWriteArrayList<>();
                }

                @Override
                public Map<String, Collection<MCRequestModuleInterceptor>> newMap() {
                    return new ConcurrentHashMap<>();
                }

                @Override
                public boolean allowDuplicateValues() {
                    return true;
                }
            });

    /**
     * 全局能力 (即对外功能 API)
     */
    protected CopyOnWriteArrayList<MCRequestModuleInterceptor> mMCRequestModuleInterceptorList = new CopyOnWriteArrayList<>();


    /**
     * 添加 全局能力 (即对外功能 API)
     * @param moduleInterceptor 全局能力
     */
    public void addRequestModuleInterceptor(MCRequestModuleInterceptor moduleInterceptor) {
        // Null is ignored. Duplicates are not checked, so adding one instance twice lists it
        // twice, and removeRequestModuleInterceptor takes out only its first occurrence, matching
        // by equals.
        if (moduleInterceptor == null) {
            return;
        }

        mMCRequestModuleInterceptorList.add(moduleInterceptor);
    }

    /**
     * 添加 基于 channel 的能力 (即对外功能 API)
     * @param channel 渠道名称
     * @param moduleInterceptor 基于 channel 的能力
     */
    public void addRequestModuleInterceptorByChannel(String channel, MCRequestModuleInterceptor moduleInterceptor) {
        // Null interceptors and null or empty channel names are ignored without error.
        if (moduleInterceptor == null || TextUtils.isEmpty(channel)) {
            return;
        }

        mMCRequestModuleInterceptorMap.put(channel, moduleInterceptor);
    }

    /**
     * 移除 全局能力 (即对外功能 API)
     * @param moduleInterceptor 全局能力
     */
    public void removeRequestModuleInterceptor(MCRequestModuleInterceptor moduleInterceptor) {
        if (moduleInterceptor == null) {
            return;
        }

        mMCRequestModuleInterceptorList.remove(moduleInterceptor);
    }

    /**
     * 移除 基于 channel 的能力 (即对外功能 API)
     * @param channel 渠道名称
     * @param moduleInterceptor 基于 channel 的能力
     */
    public void removeRequestModuleInterceptorByChannel(String channel,MCRequestModuleInterceptor moduleInterceptor) {
        if (moduleInterceptor == null || TextUtils.isEmpty(channel)) {
            return;
        }

        mMCRequestModuleInterceptorMap.remove(channel, moduleInterceptor);
    }


    /**
     * 添加 对外能力 (对外功能 API)
     * @param requestModuleInterceptors 能力集合
     */
    public void addRequestModuleInterceptors(IMCRequestModuleInterceptors requestModuleInterceptors) {
        // Registers the provider's global collection first, then each channel entry; a null
        // collection or map is skipped, and null elements are dropped by the single-item adders.
        if (null == requestModuleInterceptors) {
            return;
        }
        Collection<MCRequestModuleInterceptor> moduleInterceptors = requestModuleInterceptors.getRequestModuleInterceptors();
        if (null != moduleInterceptors) {
            for (MCRequestModuleInterceptor moduleInterceptor : moduleInterceptors) {
                addRequestModuleInterceptor(moduleInterceptor);
            }
        }

        Map<String, MCRequestModuleInterceptor> interceptorsMap = requestModuleInterceptors.getRequestModuleInterceptorsByChannel();
        if (interceptorsMap != null) {
            for (Map.Entry<String, MCRequestModuleInterceptor> entry : interceptorsMap.entrySet()) {
                addRequestModuleInterceptorByChannel(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 移除 对外能力 (对外功能 API)
     * @param requestModuleInterceptors 能力集合
     */
    public void removeRequestModuleInterceptors(IMCRequestModuleInterceptors requestModuleInterceptors) {
        // Mirrors addRequestModuleInterceptors. The global list matches by equals, so the provider
        // must return the same or equal instances it gave when added.
        if (null == requestModuleInterceptors) {
            return;
        }
        Collection<MCRequestModuleInterceptor> moduleInterceptors = requestModuleInterceptors.getRequestModuleInterceptors();
        if (null != moduleInterceptors) {
            for (MCRequestModuleInterceptor moduleInterceptor : moduleInterceptors) {
                removeRequestModuleInterceptor(moduleInterceptor);
            }
        }

        Map<String, MCRequestModuleInterceptor> interceptorsMap = requestModuleInterceptors.getRequestModuleInterceptorsByChannel();
        if (interceptorsMap != null) {
            for (Map.Entry<String, MCRequestModuleInterceptor> entry : interceptorsMap.entrySet()) {
                removeRequestModuleInterceptorByChannel(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 处理来自 ServiceLoader 的能力对外 API (即 SDK 等框架提供的 API)
     */
    private void handleRequestModuleInterceptorsFromServiceLoader() {
        // Checked without the lock first, so calls after loading stay cheap; the check is repeated
        // under the lock so concurrent first callers merge the services only once.
        if (mIsHandledRequestModuleInterceptorsFromServiceLoader) {
            return;
        }

        // If ServiceLoader is not ready, nothing is loaded and the flag stays false, so the next
        // getter call tries again.
        if (!ServiceLoader.isInitialized()) {
            return;
        }

        synchronized (this) {
            if (mIsHandledRequestModuleInterceptorsFromServiceLoader) {
                return;
            }

            // Each provider goes through addRequestModuleInterceptors, merging its interceptors
            // with any registered by hand rather than replacing them.
            List<IMCRequestModuleInterceptors> requestModuleInterceptorsList = ServiceLoader.loadServices(IMCRequestModuleInterceptors.class, null);
            if (null != requestModuleInterceptorsList && false == requestModuleInterceptorsList.isEmpty()) {
                for (IMCRequestModuleInterceptors requestModuleInterceptors : requestModuleInterceptorsList) {
                    addRequestModuleInterceptors(requestModuleInterceptors);
                }
            }

            mIsHandledRequestModuleInterceptorsFromServiceLoader = true;
        }
    }

    /**
     * 根据渠道名称, 返回 对外能力
     * @param channel 渠道名称
     * @return 符合渠道的对外能力集合
     */
    public List<MCRequestModuleInterceptor> getRequestModuleInterceptorsByChannel(String channel) {
        handleRequestModuleInterceptorsFromServiceLoader();

        // A new list is made on each call, so callers can change it without touching the registry;
        // if the map returns null for the channel, the list is empty.
        List<MCRequestModuleInterceptor> moduleInterceptors = new CopyOnWriteArrayList<>();

        Collection<MCRequestModuleInterceptor> allInterceptors = mMCRequestModuleInterceptorMap.get(channel);
        if (allInterceptors != null) {
            moduleInterceptors.addAll(allInterceptors);
        }

        return moduleInterceptors;
    }

    /**
     * 根据渠道名称, 返回 对外能力
     * @param channels 渠道名称的集合
     * @return 符合渠道的对外能力集合
     */
    public List<MCRequestModuleInterceptor> getRequestModuleInterceptorsByChannel(List<String> channels) {
        // Results are joined in channel order with duplicates kept: channels ["a","b"] with a→[X]
        // and b→[Y, X] give [X, Y, X]. A null or empty channels list returns an empty list.
        handleRequestModuleInterceptorsFromServiceLoader();

        List<MCRequestModuleInterceptor> moduleInterceptors = new CopyOnWriteArrayList<>();

        if (channels == null || channels.isEmpty()) {
            return moduleInterceptors;
        }

        for (String channel : channels) {
            Collection<MCRequestModuleInterceptor> allInterceptors = mMCRequestModuleInterceptorMap.get(channel);
            if (allInterceptors != null) {
                moduleInterceptors.addAll(allInterceptors);
            }
        }

        return moduleInterceptors;
    }

    /**
     * 获得 全局能力
     * @return 全局能力
     */
    public List<MCRequestModuleInterceptor> getRequestModuleInterceptors() {
        handleRequestModuleInterceptorsFromServiceLoader();

        // Read-only view of the live list, so later additions show up in it. This lookup also
        // triggers the ServiceLoader merge.
        return Collections.unmodifiableList(mMCRequestModuleInterceptorList);
    }

}
