package com.dianping.shield.dynamic.preload

/**
 * The host side of dynamic-module preloading: loads an MRN bundle ahead of the page that needs it.
 */
interface DynamicPreloadInterface {
    fun preloadMRN(bundleName: String)
}
