package com.sankuai.xm.integration.map;

/**
 * Maps the host app may supply (named by the "xm_sdk_integration_map" meta-data); ProxyManager
 * hands out its implementation.
 */
public interface MapProxy {
}
