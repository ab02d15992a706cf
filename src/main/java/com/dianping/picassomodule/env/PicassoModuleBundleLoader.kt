/*
 * Reads the module bundle script from app assets and registers it with the Picasso controller
 * under a fixed name, guarded by a process-wide flag.
 */
package com.dianping.picassomodule.env

import android.content.Context
import android.text.TextUtils

import com.dianping.picasso.PicassoUtils
import com.dianping.picassocontroller.PicassoControllerUtils
import com.meituan.android.paladin.b

object PicassoModuleBundleLoader {
    /**
     * Lives in a singleton object, so it is process-wide; once true, every call returns
     * immediately.
     */
    private var injected = false

    private const val BUNDLE_NAME: String = "PicassoModule-bundle.js"

    private const val REGISTERED_BUNDLE_NAME: String = "@dp/picasso-module"


    init {
        b.a("f1825cbf24fdd223b4a0e1ad5b5b3cc1")
    }

    fun injectBundle(context: Context?) {
        if (injected) {
            return
        }
        if (context != null) {
            val bundleJSContent = PicassoUtils.getFromAssets(context, BUNDLE_NAME)
            // An empty or missing asset returns before the flag is set, so the next call tries
            // again.
            if (TextUtils.isEmpty(bundleJSContent)) {
                return
            }
            PicassoControllerUtils.registerJSBundle(REGISTERED_BUNDLE_NAME, bundleJSContent)
        }
        injected = true
    }

}
