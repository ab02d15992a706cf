package com.dianping.shield.bridge

/**
 * The data storage a Shield page's dynamic modules share through ShieldEnvironment; a host puts its
 * own subclass in place.
 */
open class BridgeHandler
