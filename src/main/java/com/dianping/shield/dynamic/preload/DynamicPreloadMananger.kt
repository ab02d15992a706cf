package com.dianping.shield.dynamic.preload

/**
 * Holds what decides which MRN module bundles are loaded ahead of their pages: the remote switch,
 * the businesses to preload and a blacklist. The host's DynamicPreloadInterface does the loading.
 */
object DynamicPreloadMananger {

    var preloadInterface: DynamicPreloadInterface? = null

    @Volatile
    var preloadEnable: Boolean = true

    @Volatile
    var preloadBizs: List<String> = emptyList()

    @Volatile
    var blackList: List<String> = emptyList()

    @JvmStatic
    fun init(preloadInterface: DynamicPreloadInterface) {
        this.preloadInterface = preloadInterface
    }
}
