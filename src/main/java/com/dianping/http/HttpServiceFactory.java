/*
 * Interface for obtaining an HttpServiceImpl bound to a Context.
 */
package com.dianping.http;

import android.content.Context;

public interface HttpServiceFactory {
    /**
     * 获取 HttpService
     */
    HttpServiceImpl getHttpService(Context context);
}
