package com.meituan.doraemon.api.net.interceptors;

import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.List;

/**
 * The host's request interceptors for one network channel; the retrofit of that channel runs
 * them after the debug host interceptor and before the caller's own.
 */
public interface MCRequestInterceptor {
    List<Interceptor> getInterceptors();
}
