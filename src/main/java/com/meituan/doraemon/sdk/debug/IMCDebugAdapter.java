/*
 * Hooks a host app supplies to the debug tools: screens to switch environment or open mocks, plus
 * a host network interceptor.
 */
package com.meituan.doraemon.sdk.debug;

import android.app.Activity;

import com.sankuai.meituan.retrofit2.Interceptor;

public interface IMCDebugAdapter {
    /**
     * 提供自定义设置接入环境的方法
     */
    void gotoChangeHost(Activity activity);

    /**
     * 跳转到自定义的Mock页面
     */

    void gotoAppMock(Activity activity);

    /**
     * 返回host相关的Interceptor
     */
    Interceptor getHostInterceptor();
}
