package com.dianping.shield.bridge

import android.content.Context
import android.content.SharedPreferences

/**
 * The data storage a Shield page's dynamic modules share through ShieldEnvironment; a host puts its
 * own subclass in place.
 */
open class BridgeHandler {

    /** The app's preferences of that name. */
    open fun getSharedPreferences(context: Context, name: String): SharedPreferences =
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
