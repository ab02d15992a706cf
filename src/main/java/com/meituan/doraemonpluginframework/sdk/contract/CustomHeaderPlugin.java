/*
 * Plugin contract returning custom header entries for a given container parameter source.
 */
package com.meituan.doraemonpluginframework.sdk.contract;

import java.util.Map;

public interface CustomHeaderPlugin extends IContainerPlugin {
    //获取自定义Header
    Map<String, String> getCustomHeaders(ContainerParamsSource containerParams);
}
