package com.sankuai.xm.integration.imageloader;

/**
 * Image loading the host app may supply (named by the "xm_sdk_integration_image_loader"
 * meta-data); ProxyManager hands out its implementation.
 */
public interface ImageLoaderProxy {
}
