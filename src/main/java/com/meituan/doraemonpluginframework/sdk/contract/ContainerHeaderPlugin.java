/*
 * Plugin contract that supplies a header map for a given container parameter source.
 */
package com.meituan.doraemonpluginframework.sdk.contract;

import java.util.Map;

/**
 * 传递容器headers插件
 */
public interface ContainerHeaderPlugin extends IContainerPlugin {

    Map<String, String> getHeaders(ContainerParamsSource containerParams);
}
