package com.meituan.android.mrn.module;

import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.List;

/**
 * Interceptors the host app, or a bundle through the service loader, adds to MRN's requests.
 */
public interface MRNRequestInterceptor {

    List<Interceptor> getInterceptors();
}
