/*
 * Shows a screenshot feedback entry when the screenshot_feedback_switch Horn key allows it. init
 * registers a Horn callback that parses the key's JSON into enabled and feedbackUrl. When both are
 * set, the callback runs checkPermissions, which leads to showFeedbackEntry. That method registers
 * one feedback item with ScreenShotManager and starts observing screenshots. Tapping the item
 * opens feedbackUrl with a localId query parameter added.
 */
package com.dianping.init.secondary

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.dianping.codelog.NovaCodeLog
import com.dianping.dppos.R
import com.dianping.init.base.BaseInit
import com.dianping.util.PermissionCallbacks
import com.dianping.utils.IntentUtils
import com.dianping.utils.LogUtils2
import com.dianping.utils.PermissionUtils2
import com.meituan.android.cipstorage.m
import com.meituan.android.common.horn.Horn
import com.meituan.android.common.horn.HornCallback
import com.meituan.android.screenshot.listener.ScreenShotItemClickListener
import com.meituan.android.screenshot.manager.ScreenShotConfig
import com.meituan.android.screenshot.manager.ScreenShotManager
import com.meituan.android.screenshot.model.ScreenShotItemModel
import com.dianping.titans.utils.FileUtils2
import org.json.JSONException
import org.json.JSONObject

class ScreenShotInit : BaseInit() {
    /**
     * Set only from the Horn payload and false until one arrives.
     */
    private var enabled: Boolean = false
    /**
     * Read again on every tap, so a later Horn update changes the page the item opens.
     */
    private var feedbackUrl: String? = null

    companion object {
        init {
            com.meituan.android.paladin.b.a("cc126269cb7924a6513f17f6a3f6b117")
        }
    }

    override fun init(app: Application) {
        super.init(app)

        Horn.register("screenshot_feedback_switch", object : HornCallback {
            override fun onChanged(available: Boolean, result: String?) {
                LogUtils2.info(tag(), "screenshot_feedback_switch result:" + result)
                // A payload that is unavailable or empty is ignored and leaves the earlier values
                // in place.
                if (available && !TextUtils.isEmpty(result)) {
                    try {
                        val jsonObject = JSONObject(result)
                        // optBoolean and optString fall back to false and an empty value when a
                        // key is missing, so a payload with only enable true does not pass the
                        // check below.
                        enabled = jsonObject.optBoolean("enable")
                        feedbackUrl = jsonObject.optString("feedbackUrl")
                        if (enabled && !TextUtils.isEmpty(feedbackUrl)) {
                            m.b(app.applicationContext).a("enableFeedBack",true)
                            // Exceptions from the permission check and screenshot setup are logged
                            // and do not leave the Horn callback.
                            try{
                                checkPermissions(app)
                            }catch (e: Exception) {
                                LogUtils2.info("initScreenShot Exception", e.message ?: e.toString())
                                NovaCodeLog.error(ScreenShotInit::class.java,e.message ?: e.toString())
                            }
                        }
                    } catch (ignored: JSONException) {
                        //do not care
                    }
                }
            }
        })
    }

    fun showFeedbackEntry(app: Application) {
        val screenShotConfig = ScreenShotConfig.Builder(app).addItem(ScreenShotItemModel(app.resources.getDrawable(com.meituan.android.paladin.b.a(R.drawable.screenshot_floatwindow_feedback_selector)), "意见反馈", object : ScreenShotItemClickListener {
            override fun onItemClick(screenShotItemModel: ScreenShotItemModel?, s: String?, i: Int) {
                // For example, a tap with string s opens feedbackUrl with localId built from s
                // appended; an empty feedbackUrl makes the tap do nothing.
                if (!TextUtils.isEmpty(feedbackUrl)) {
                    val uriBuilder = Uri.parse(feedbackUrl).buildUpon()
                            .appendQueryParameter("localId", FileUtils2.LocalIdBuilder(s).build())
                    val url = uriBuilder.toString()
                    // Opened from the application, so the page starts in a task of its own.
                    IntentUtils.startIntent(app, Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        })).build()
        ScreenShotManager.getInstance().startObserving(app, screenShotConfig)
    }

    /**
     * If storage permission is missing, it is requested, and the callback calls showFeedbackEntry
     * once the first two results are granted.
     */
    private fun checkPermissions(app: Application) {
        if (!PermissionUtils2.hasStoragePermission()) {
            PermissionUtils2.requestStoragePermission(object : PermissionCallbacks.PermissionCallback {
                override fun onPermissionCheckCallback(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        showFeedbackEntry(app)
                    }
                }

            })
        }
        showFeedbackEntry(app)
    }

    override fun tag(): String {
        return "ScreenShotInit"
    }
}
