/*
 * Clears per-account caches and settings and runs the logout flows. logout posts the logout
 * request and then calls unifylogout whether the request succeeds or fails. unifylogout logs out
 * through EPassportSDK and runs doLogout on either outcome, which wipes services, caches and
 * preferences before opening a login page. logoutForSwitchAccount sends the same request, ignores
 * its result and resets only some of that state, opening no login page. clearCache and clearConfig
 * reset cookies and shop settings without logging the account out.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.bankcard.utils.BankcardShopConfig;
import com.dianping.merchant.t.consumereceipt.widget.SelectShopLayout;
import com.dianping.merchant.t.utils.TuanShopListDataHelper;
import com.dianping.util.DeviceUtils;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;

/**
 * 清除缓存的配置信息
 */

public class LogoutUtils {
    static {
        b.a("233ca1b1c7df12938513909df4dd9d6b");
    }

    public static void clearCache(Context context) {
        // Refreshes the default web cookie, then calls getDefaultShop on the shop list helper and
        // discards its result.
        WebViewCookieUtils.instance().updateDefaultCookie();
        TuanShopListDataHelper.instance().getDefaultShop();
        clearConfig(context);
    }

    private static void clearConfig(Context context) {
        MerBaseApplication.instance().shopConfig().reset();
        MerBaseApplication.instance().huiShopConfig().reset();
        //清掉绑定银行卡的相关配置
        BankcardShopConfig.getBankcardShopConfig(context).reset();
        PhoneNumberLayout.getConfig().clear();
        // doLogout reaches this through clearConfig and then calls clearMainAdvertisement again.
        // The second clear finds the file already empty.
        clearMainAdvertisement(context);
    }

    public static void logout(final Context context) {
        MApiRequestHandler handler = new MApiRequestHandler() {
            @Override
            public void onRequestStart(MApiRequest request) {
            }

            @Override
            public void onRequestProgress(MApiRequest request, int bytesSent, int totalBytes) {

            }

            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse resultData) {
                // The response is ignored, because only the fact that the request finished matters
                // for going on to the local logout.
                unifylogout(context);
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse resultData) {
                //忽略网络请求错误
                unifylogout(context);
            }
        };
        // The form body holds three pairs: edper from the account service, the device dpid and the
        // push token. They are read here, before doLogout calls accountService().logout().
        MApiRequest request = BasicMApiRequest.mapiPost("https://api.merchant.example/mapi/logoutnew.mp", "edper", MerBaseApplication.instance().accountService().edper(), "dpid", DeviceUtils.dpid(), "pushtoken", Push.getToken(MerApplication.instance()));
        // logout returns once the request is handed to the service. The rest of the flow runs in
        // the handler callbacks.
        MerBaseApplication.instance().mapiService().exec(request, handler);

    }

    /**
     * 统一登录登出
     */
    private static void unifylogout(final Context context) {
        // Both callbacks give doLogout the application context, so cleanup and navigation use a
        // context that outlives the calling screen.
        EPassportSDK.getInstance().logout(context, new EPassportSDK.ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                doLogout(context.getApplicationContext());
            }

            @Override
            public void onLogoutFailure(String errorMessage) {
                doLogout(context.getApplicationContext());
            }
        });
        // clearAddAccount runs on a new thread started right after logout is requested, and
        // nothing waits for it. It may finish before, during or after the logout callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EPassportSDK.getInstance().clearAddAccount(context);
            }
        }).start();
    }

    /**
     * listener must be non-null. Its onLogoutFinished is called in both callbacks, before doLogout.
     */
    public static void unifylogout(final Context context, final LogoutListener listener) {
        EPassportSDK.getInstance().logout(context, new EPassportSDK.ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                listener.onLogoutFinished();
                doLogout(context.getApplicationContext());
            }

            @Override
            public void onLogoutFailure(String errorMessage) {
                listener.onLogoutFinished();
                doLogout(context.getApplicationContext());
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                EPassportSDK.getInstance().clearAddAccount(context);
            }
        }).start();
    }

    /**
     * 整体登出的流程
     */
    private static void doLogout(Context context) {
        // Resets run in order before navigation: config refresh, home modules, mapi cache, the
        // account, object caches, portal, red alerts, shop config and preferences. The login page
        // opens only after all of them.
        MerBaseApplication.instance().configService().refresh();
        HomeModuleListHelper.getIntance().clearHomeModuleList(context);
        MerBaseApplication.instance().mapiCacheService().clear();
        MerBaseApplication.instance().accountService().logout();
        DPObjectCacheUtils.getInstance(context).clear();
        MyAccountPortalHelper.instance(context).clear();
        RedAlertManager.getInstance().resetDbRemoteRedAlertHash();
        clearConfig(context);
        clearMainHomeBanner(context);
        clearMainAdvertisement(context);
        AccountSimulateHelper.getInstance(context).clear();
        // The literal is on the left of equals, so a null domain goes to openLoginByEnv without
        // throwing.
        if ("ppe".equals(MerDomainUtils.getDomian())) {// 如果是PPE环境，切换回旧版登录
            AppNavigator.openLoginPage(context);
        } else {
            AppNavigator.openLoginByEnv(context);
        }
    }

    /**
     * 专为切换账号调用，不跳转到登录页
     */
    public static void logoutForSwitchAccount(Context context) {
        // Unlike doLogout, this neither logs out the account service nor clears the mapi cache.
        // The request still reads the current edper.
        MerBaseApplication.instance().configService().refresh();
        MApiRequestHandler handler = new MApiRequestHandler() {
            // All four callbacks are empty, so the outcome of the request has no effect on the
            // account switch.
            @Override
            public void onRequestStart(MApiRequest request) {

            }

            @Override
            public void onRequestProgress(MApiRequest request, int bytesSent, int totalBytes) {

            }

            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse resultData) {

            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse resultData) {

            }

        };
        MApiRequest request = BasicMApiRequest.mapiPost("https://api.merchant.example/mapi/logoutnew.mp", "edper", MerBaseApplication.instance().accountService().edper(), "dpid", DeviceUtils.dpid(), "pushtoken", Push.getToken(MerApplication.instance()));
        MerBaseApplication.instance().mapiService().exec(request, handler);
        RedAlertManager.getInstance().resetDbRemoteRedAlertHash();
        HomeModuleListHelper.getIntance().clearHomeModuleList(context);
        // A SelectShopLayout is built here only to call getShopList. The view is not attached
        // anywhere in this method.
        new SelectShopLayout(context).getShopList();
        clearMainAdvertisement(context);
    }

    private static void clearMainHomeBanner(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mainhomebanner", Context.MODE_PRIVATE);
        // commit writes synchronously and blocks until done. The advertisement preferences below
        // use apply, which writes in the background.
        sharedPreferences.edit().clear().commit();
    }

    private static void clearMainAdvertisement(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_key_advertisement_config", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }
}
