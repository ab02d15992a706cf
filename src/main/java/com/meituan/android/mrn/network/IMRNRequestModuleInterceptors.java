package com.meituan.android.mrn.network;

import java.util.Collection;
import java.util.Map;

/**
 * A set of request-module interceptors that a business hands MRN (registered by ServiceLoader):
 * those for every request, and those for the requests of one channel, by channel.
 */
public interface IMRNRequestModuleInterceptors {

    Collection<MRNRequestModuleInterceptor> getRequestModuleInterceptors();

    Map<String, MRNRequestModuleInterceptor> getRequestModuleInterceptorsByChannel();
}
