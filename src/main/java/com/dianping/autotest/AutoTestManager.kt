/*
 * Sets up test runs from launch parameters read off a NovaActivity. setMock stores a URL-decoded
 * mock address and turns the mock switch on through MockStorage, then calls
 * NVGlobal.setForceTunnel(3). autoLoginForQATest builds login info from the signin, account and
 * password parameters and logs in through EPassportSDK. On success it stores the returned access
 * token and goes home, through the env_urlScheme intent when one was passed. A failed login only
 * shows a toast.
 */
package com.dianping.autotest

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity

import com.dianping.base.app.MerBaseApplication
import com.dianping.base.app.NovaActivity
import com.dianping.nvnetwork.NVGlobal
import com.dianping.utils.IntentUtils
import com.dianping.utils.JlaShowToastUtil
import com.dianping.util.TextUtils
import com.meituan.android.paladin.b
import com.meituan.epassport.EPassportSDK
import com.meituan.epassport.modules.login.model.AccountLoginInfo
import com.meituan.epassport.modules.login.model.User
import com.meituan.epassport.network.errorhanding.BizApiException

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Auto Test SDK for quality engineers
 **/
object AutoTestManager {

    init {
        b.a("35d15d729ec6df31a8e0649679383d62")
    }

    /**
     * Returns null when env_urlScheme is empty; otherwise it returns a VIEW intent for that URI,
     * limited to this app's own package.
     */
    fun getUrlSchemeIntent(activity: NovaActivity): Intent? {
        val urlScheme = activity.getStringParam("env_urlScheme")
        if (TextUtils.isEmpty(urlScheme)) {
            return null
        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme))
            intent.setPackage(activity.getPackageName())
            return intent
        }
    }

    private fun buildAccountLoginParams(activity: NovaActivity): AccountLoginInfo? {
        val accountLoginInfo = AccountLoginInfo()
        val signin = activity.getStringParam("signin")
        // The signin value only gates the login: any non-empty value enables it, and the value
        // itself is never used.
        if (TextUtils.isEmpty(signin)) {
            return null
        }
        accountLoginInfo.login = activity.getStringParam("account")
        accountLoginInfo.password = activity.getStringParam("password")
        return accountLoginInfo
    }

    /**
     * 设置mock开关环境，通过参数透传
     */
    @Throws(UnsupportedEncodingException::class)
    fun setMock(activity: NovaActivity) {
        val mocUrl = activity.getStringParam("mock")
        // An empty value or any casing of "false" returns early and leaves the stored mock
        // settings as they were.
        if (TextUtils.isEmpty(mocUrl) || mocUrl.lowercase() == "false") {
            return
        }
        // Decoding runs before anything is stored, so if it throws, storage stays unchanged.
        val enableMock = URLDecoder.decode(mocUrl, "utf-8")
        MockStorage.setMockSwitch(activity, true)
        MockStorage.setMocUrl(activity, enableMock)
        NVGlobal.setForceTunnel(3)
    }

    /**
     * 自动登录，通过参数透传
     */
    fun autoLoginForQATest(activity: NovaActivity) {
        // Without a signin parameter, no login is attempted.
        val loginInfo = buildAccountLoginParams(activity) ?: return
        // The cast requires the NovaActivity to also be a FragmentActivity; otherwise it throws
        // ClassCastException.
        EPassportSDK.getInstance().accountLogin(activity as FragmentActivity,
                loginInfo, object : EPassportSDK.ILoginCallback {
            override fun onLoginSuccess(fragmentActivity: FragmentActivity, user: User) {
                // The access token is stored before any navigation starts.
                MerBaseApplication.instance().accountService().updateEdper(user.accessToken)
                MerBaseApplication.instance().accountService().setNewToken(user.accessToken)

                //通过urlScheme跳转
                val intentSchme = getUrlSchemeIntent(activity)
                // Without an env_urlScheme parameter, the plain home route is used.
                if (intentSchme != null) {
                    IntentUtils.goHome(activity, intentSchme)
                } else {
                    IntentUtils.goHome(activity)
                }
            }

            override fun onLoginFailure(fragmentActivity: FragmentActivity, e: BizApiException) {
                JlaShowToastUtil.showShortToast((activity as Activity), "账号登陆失败，请检查账号白名单中是否有该账号")
            }

        })
    }
}
