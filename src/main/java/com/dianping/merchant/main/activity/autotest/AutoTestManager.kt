/*
 * Signs in automatically from the launch parameters of a NovaActivity. When a "signin" value is
 * present, the "account" and "password" values go to EPassportSDK account login. On success the
 * returned access token is stored in the account service and the app goes home, passing along an
 * in-app view intent built from "env_urlScheme" when one is given. On failure a short toast is
 * shown.
 */
package com.dianping.merchant.main.activity.autotest

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity

import com.dianping.base.app.MerBaseApplication
import com.dianping.base.app.NovaActivity
import com.dianping.util.TextUtils
import com.dianping.utils.IntentUtils
import com.dianping.utils.JlaShowToastUtil
import com.meituan.android.paladin.b
import com.meituan.epassport.EPassportSDK
import com.meituan.epassport.modules.login.model.AccountLoginInfo
import com.meituan.epassport.modules.login.model.User
import com.meituan.epassport.network.errorhanding.BizApiException

object AutoTestManager {
    init {
        b.a("3213fb84a227fbb4c73044b76812e1c4")
    }

    /**
     * Returns null when no scheme is given; otherwise the intent is pinned to this app's own
     * package, so the URI resolves only to this app's components.
     */
    fun getUrlSchemeIntent(activity: NovaActivity): Intent? {
        val scheme = activity.getStringParam("env_urlScheme")
        if (TextUtils.isEmpty(scheme)) {
            return null;
        } else {
            var intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
            intent.setPackage(activity.packageName);
            return intent;
        }
    }

    /**
     * The "signin" value only decides whether login runs; its content is not read, and account or
     * password may still be null or empty.
     */
    private fun buildAccountLoginParams(activity: NovaActivity): AccountLoginInfo? {
        var params = AccountLoginInfo()
        if (TextUtils.isEmpty(activity.getStringParam("signin"))) {
            return null;
        } else {
            params.login = activity.getStringParam("account")
            params.password = activity.getStringParam("password")
            return params;
        }
    }

    @SuppressLint("RestrictedApi")
    fun autoLoginForQATest(activity: NovaActivity) {
        val params = buildAccountLoginParams(activity)

        // With no "signin" parameter nothing happens and neither callback fires.
        if (params != null) {
            EPassportSDK.getInstance().accountLogin(activity, params, object : EPassportSDK.ILoginCallback{
                override fun onLoginSuccess(fragmentActivity: FragmentActivity, user: User) {
                    // The same access token goes to both account-service calls before navigation,
                    // so both are set by the time home opens.
                    MerBaseApplication.instance().accountService().updateEdper(user.accessToken);
                    MerBaseApplication.instance().accountService().setNewToken(user.accessToken);
                    val intent = getUrlSchemeIntent(activity);
                    if (intent != null) {
                        IntentUtils.goHome(activity, intent);
                    } else {
                        IntentUtils.goHome(activity);
                    }
                }

                override fun onLoginFailure(fragmentActivity: FragmentActivity, e: BizApiException) {
                    JlaShowToastUtil.showShortToast(activity, "账号登陆失败，请检查账号白名单中是否有该账号");
                }
            })
        }
    }

}
