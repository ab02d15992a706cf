package com.meituan.doraemon.api.net.interceptors;

import java.util.Collection;
import java.util.Map;

/**
 * 作用：用于聚合Container内置的 Native 提供给 RN/H5 使用的能力 (即对外功能 API)
 */
public interface IMCRequestModuleInterceptors {
    /**
     * 返回 Container 内置的 Native 提供给 RN/H5 使用的能力 (即对外功能 API)
     * @return 能力 (即对外功能 API)
     */
    Collection<MCRequestModuleInterceptor> getRequestModuleInterceptors();

    /**
     * 返回Container 内置的 Native 提供给 RN/H5 使用的能力 (即对外功能 API), 支持 根据 API 所属于有 channel
     * @return 基于 channel 的能力 (即对外功能 API)
     */
    Map<String, MCRequestModuleInterceptor> getRequestModuleInterceptorsByChannel();

}
