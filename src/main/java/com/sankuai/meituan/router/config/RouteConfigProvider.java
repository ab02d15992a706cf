package com.sankuai.meituan.router.config;

import java.util.List;

/**
 * Hands the router the route configs to match an intent against, in priority order.
 */
public interface RouteConfigProvider {
    List<RouteConfig> getConfigs();
}
