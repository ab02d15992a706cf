package com.meituan.doraemon.router;

/**
 * Opens the page for a request that passed all of MCPageRouter's filter tiers.
 */
public interface IPageHandler {
    boolean handle(RouterPageRequest request);
}
