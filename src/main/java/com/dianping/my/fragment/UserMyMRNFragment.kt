/*
 * MRN fragment that listens for the RedAlerts broadcast while it exists and passes g.a a JSON
 * object whose action is JVRedDotDidHideDotNotification. The receiver is registered in onCreate
 * and unregistered in onDestroy, which ties its lifetime to the fragment's.
 */
package com.dianping.my.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dianping.titans.js.g
import com.dianping.utils.BroadcastUtils
import com.meituan.android.mrn.container.MRNBaseFragment
import com.meituan.android.paladin.b
import org.json.JSONObject

class UserMyMRNFragment : MRNBaseFragment() {

    companion object {
        init {
            b.a("84a8d991870a6da7b375f3faa5058549")
        }
    }

    val ACTION = "JVRedDotDidHideDotNotification"

    private val redDotReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the RedAlerts action is acted on, and any other intent is ignored. A failure
            // while building or passing the JSON is printed, not rethrown.
            if ("com.dianping.merchant.action.RedAlerts" == intent.action) {
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("action", ACTION)
                    g.a(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BroadcastUtils.registerActions(activity, redDotReceiver, "com.dianping.merchant.action.RedAlerts")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the activity used for registration in onCreate, pairing the two
        // lifecycle calls.
        activity?.unregisterReceiver(redDotReceiver)

    }
}
