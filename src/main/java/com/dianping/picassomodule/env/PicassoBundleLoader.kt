/*
 * Registers the module bundle script, read from assets, under a fixed key at most once per
 * process.
 */
package com.dianping.picassomodule.env

import android.content.Context
import android.text.TextUtils
import com.dianping.picasso.PicassoUtils
import com.dianping.picassocontroller.KeyHelper

object PicassoBundleLoader {
    private var bundleLoaded = false

    fun loadBundle(context: Context?) {
        if (!bundleLoaded) {
            context?.let {
                val bundleJs = PicassoUtils.getFromAssets(it, arrayOf("PicassoModule-bundle.js"))
                // An empty read returns before the flag is set, so the next call retries.
                if (TextUtils.isEmpty(bundleJs)) return
                KeyHelper.register("@dp/picasso-module", bundleJs)
            }
            bundleLoaded = true
        }
    }
}
