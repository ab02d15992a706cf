/*
 * Picks a set of web page URLs by the debug environment saved in local storage and asks the
 * offline response manager to refresh offline bundles for them. update reads the setting and
 * chooses one of three fixed URL arrays with a group name, and onlineRequest turns each URL into
 * one bundle request; nothing is kept between calls.
 */
package com.dianping.base.web.client

import android.content.Context
import com.dianping.app.DPApplication
import com.dianping.titans.service.OfflineBundleRequest
import com.dianping.titans.service.OfflineResponseManager
import com.meituan.android.cipstorage.CIPStorageCenter
import com.meituan.android.paladin.b
import kotlin.jvm.JvmStatic

object WebOffBundleInit {

    init {
        b.a("7130f05ce04b63d7d145329c9f255c9a")
    }

    /**
     * Six scopes, used for the online environment and for any setting not matched in update.
     */
    private val onlineURLs = arrayOf(
            "https://e.merchant.example/app/peon-m-hornet-home/html",
            "https://e.merchant.example/app/peon-m-hornet-promo/html",
            "https://e.merchant.example/app/peon-m-hornet-report/html",
            "https://e.merchant.example/app/peon-m-hornet-recharge/html",
            "https://e.merchant.example/app/peon-m",
            "https://partner.example/app/mtzp-app-kdb/html")

    /**
     * Five scopes, all on the ppe host; update still sends them with the group "prod".
     */
    private val ppeURLs = arrayOf(
            "https://ppe.e.merchant.example/app/peon-m-hornet-home/html",
            "https://ppe.e.merchant.example/app/peon-m-hornet-promo/html",
            "https://ppe.e.merchant.example/app/peon-m-hornet-report/html",
            "https://ppe.e.merchant.example/app/peon-m-hornet-recharge/html",
            "https://ppe.e.merchant.example/app/peon-m")

    private val betaURLs = arrayOf(
            "https://e.merchant-beta.example/app/peon-m-hornet-home/html",
            "https://e.merchant-beta.example/app/peon-m-hornet-promo/html",
            "https://e.merchant-beta.example/app/peon-m-hornet-report/html",
            "https://e.merchant-beta.example/app/peon-m-hornet-recharge/html",
            "https://e.merchant-beta.example/app/peon-m",
            "https://partner.test.example/app/mtzp-app-kdb/html")


    /**
     * JvmStatic lets Java callers use WebOffBundleInit.update() directly; each call re-reads the
     * setting, so a changed environment applies on the next call.
     */
    @JvmStatic
    fun update() {
        val env: String? = CIPStorageCenter.instance(DPApplication.instance() as Context,
                "com.dianping.mapidebugagent",
                2)
                .getString("debug_environment", "online")
        // A null value, or anything other than "ppe" or "beta" (including the default "online"),
        // falls to the online list.
        when (env) {
            "ppe" -> {
                OfflineResponseManager.triggerOfflineBundleUpdate(DPApplication.instance() as Context, onlineRequest(ppeURLs, "prod"))
            }
            "beta" -> {
                OfflineResponseManager.triggerOfflineBundleUpdate(DPApplication.instance() as Context, onlineRequest(betaURLs, "staging"))
            }
            else -> {
                OfflineResponseManager.triggerOfflineBundleUpdate(DPApplication.instance() as Context, onlineRequest(onlineURLs, "prod"))
            }
        }
    }

    /**
     * Maps each URL, in array order, to one request with that URL as scope and the shared group,
     * so ppeURLs with "prod" gives five requests; an empty array gives an empty list.
     */
    private fun onlineRequest(urls: Array<String>, group: String): List<OfflineBundleRequest> {
        return urls.mapTo(ArrayList()) {
            OfflineBundleRequest
                    .Builder()
                    .scope(it)
                    .group(group)
                    .build()
        }
    }

}
