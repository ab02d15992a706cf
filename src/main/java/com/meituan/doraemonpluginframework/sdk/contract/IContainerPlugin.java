package com.meituan.doraemonpluginframework.sdk.contract;

/**
 * The common type of every container plugin. ServiceLoader finds plugins under this interface by
 * the names that a bundle's plugin config lists; the manager calls a plugin through the
 * callback interfaces (lifecycle, view, header, request) that it also implements.
 */
public interface IContainerPlugin {
}
