/*
 * Record binding a plugin instance to a name and to the ContainerParams it belongs to. Fields are
 * set once in the constructor and only read afterwards through getters. No argument is checked, so
 * any of them may be null.
 */
package com.meituan.doraemonpluginframework.sdk.bean;

import com.meituan.doraemonpluginframework.sdk.contract.IContainerPlugin;

public class ContainerPluginInfo {
    private String name;
    private ContainerParams containerParams;
    private IContainerPlugin containerPlugin;

    static {
        com.meituan.android.paladin.b.a("1f9ae6c4e3c6e349169b365a6de9064f");
    }

    public ContainerPluginInfo(String name, ContainerParams containerParams, IContainerPlugin containerPlugin) {
        this.name = name;
        this.containerParams =containerParams;
        this.containerPlugin = containerPlugin;
    }

    public String getName() {
        return name;
    }

    public ContainerParams getContainerParams() {
        return containerParams;
    }

    public IContainerPlugin getContainerPlugin() {
        return containerPlugin;
    }

    @Override
    public String toString() {
        // The nested params and plugin are printed through their own toString.
        return "ContainerPluginInfo{" +
                "name='" + name + '\'' +
                ", containerParams=" + containerParams +
                ", containerPlugin=" + containerPlugin +
                '}';
    }
}
