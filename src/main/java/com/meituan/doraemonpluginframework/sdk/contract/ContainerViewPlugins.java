/*
 * View plugin contracts: ContainerViewProvider and ContainerViewPlugin share the same createView
 * signature, and both receive parameters that expose a custom View next to the container source.
 */
package com.meituan.doraemonpluginframework.sdk.contract;

import android.view.View;

public interface ContainerViewPlugins {

    interface ContainerViewParams extends ContainerParamsSource {
        View getCustomView();
    }

    /**
     * 用来创建基类容器插件view
     */
    interface ContainerViewProvider extends IContainerPlugin {
        View createView(ContainerViewParams containerParams);
    }

    interface ContainerViewPlugin extends IContainerPlugin {
        View createView(ContainerViewParams containerParams);
    }
}
