/*
 * Pairs an existing container parameter source with a View for view plugins. Context, parameters,
 * bundle info and origin URI come from the wrapped source through the parent class, while
 * getCustomView returns the View passed at construction.
 */
package com.meituan.doraemonpluginframework.sdk.bean;

import android.view.View;

import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerViewPlugins;

public class ContainerCustomViewParams extends ProxyContainerParams implements ContainerViewPlugins.ContainerViewParams {
    private View customView;

    static {
        com.meituan.android.paladin.b.a("2ca7345943cae90db2b7fbf4df4d1cc1");
    }

    public ContainerCustomViewParams(ContainerParamsSource containerParamsSource, View view) {
        super(containerParamsSource);
        customView = view;
    }

    @Override
    public View getCustomView() {
        return customView;
    }

    @Override
    public String toString() {
        // Only the view is printed; the wrapped source does not appear in this text.
        return "ContainerCustomViewParams{" +
                "customView=" + customView +
                '}';
    }
}
