/*
 * Drives an automated-test login from an activity's string parameters. login starts an EPassport
 * account login only when the signin parameter is non-empty, using the account and password
 * parameters. The result goes to AutoTestLoginCallback, which calls buildSchemeIntent to turn
 * env_urlScheme into a VIEW intent.
 */
package com.dianping.merchant.main.activity.autotest

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import com.dianping.base.app.NovaActivity
import com.dianping.util.TextUtils
import com.meituan.android.paladin.b
import com.meituan.epassport.EPassportSDK
import com.meituan.epassport.modules.login.model.AccountLoginInfo

/**
 * desc: 自动化测试，通过页面参数 signin、account、password 登录，成功后跳转 env_urlScheme
 */
object AutoTestLoginHelper {

    init {
        b.a("3213fb84a227fbb4c73044b76812e1c4")
    }

    @SuppressLint("RestrictedApi")
    @JvmStatic
    fun login(activity: NovaActivity) {
        val loginInfo = buildLoginInfo(activity)
        if (loginInfo != null) {
            EPassportSDK.getInstance().accountLogin(activity as FragmentActivity, loginInfo, AutoTestLoginCallback(activity))
        }
    }

    @JvmStatic
    fun buildSchemeIntent(activity: NovaActivity): Intent? {
        val scheme = activity.getStringParam("env_urlScheme")
        if (TextUtils.isEmpty(scheme)) {
            return null
        }
        val uri = Uri.parse(scheme)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Limiting the intent to this app's own package keeps the VIEW intent from resolving to
        // another app's activity.
        intent.setPackage(activity.getPackageName())
        return intent
    }

    private fun buildLoginInfo(activity: NovaActivity): AccountLoginInfo? {
        val loginInfo = AccountLoginInfo()
        val signin = activity.getStringParam("signin")
        // signin works only as a switch: its value is not read beyond this emptiness check, and
        // account and password are never checked.
        if (TextUtils.isEmpty(signin)) {
            return null
        }
        loginInfo.login = activity.getStringParam("account")
        loginInfo.password = activity.getStringParam("password")
        return loginInfo
    }

}
