/*
 * Ends a signed-in session in several variants. requestLogout sends a logout POST and, whether it
 * finishes or fails, logs out of EPassport. The EPassport callback then runs resetAppState on
 * either result, which wipes caches, account state and local prefs and opens a login page chosen
 * by environment. logout2 skips the server call and notifies a LogoutListener before resetting.
 * logoutAndReset sends the same POST without waiting for it, clears some caches at once and opens
 * no login page. clearLocalConfig and clearAdConfig are cleanup steps shared by several paths.
 */
package com.dianping.utils;

import android.content.Context;

import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.merchant.t.bankcard.utils.BankcardShopConfig;
import com.dianping.merchant.t.consumereceipt.widget.SelectShopLayout;
import com.dianping.merchant.shoplist.utils.ShopAutoSwitcher;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.epassport.EPassportSDK;

public class LogoutHelper {
  static {
    com.meituan.android.paladin.b.a("233ca1b1c7df12938513909df4dd9d6b");
  }

  /**
   * Restores account cookies, refetches the shop list and clears local config; it does not call
   * the server or EPassport, and it does not open the login page.
   */
  public static void logout3(Context context) {
    CookieHelper.getInstance().setAccountCookies();
    ShopAutoSwitcher.getInstance().requestShopList();
    clearLocalConfig(context);
  }

  /**
   * Resets the shopConfig, huiShopConfig and bank card configs, clears the phone-number config and
   * wipes the ad prefs file.
   */
  private static void clearLocalConfig(Context context) {
    MerBaseApplication.instance().shopConfig().reset();
    MerBaseApplication.instance().huiShopConfig().reset();
    BankcardShopConfig.getBankcardShopConfig(context).reset();
    PhoneNumberLayout.getConfig().clear();
    clearAdConfig(context);
  }

  public static void requestLogout(Context context) {
    com.dianping.dataservice.mapi.MApiListener listener = new com.dianping.dataservice.mapi.MApiListener() {
      public void handleStart(com.dianping.dataservice.mapi.MApiRequestSpec mapi) {
      }
      public void handleProgress(com.dianping.dataservice.mapi.MApiRequestSpec mapi, int unfinishedSize, int finishedSize) {
      }

      // Finish and failure both continue to the EPassport logout, so a server error never blocks
      // the local reset.
      public void handleFinish(com.dianping.dataservice.mapi.MApiRequestSpec mapi, com.dianping.dataservice.mapi.MApiResponse result) {
        logoutEPassport(context);
      }

      public void handleFailure(com.dianping.dataservice.mapi.MApiRequestSpec mapi, com.dianping.dataservice.mapi.MApiResponse result) {
        logoutEPassport(context);
      }

      @Override
      public void onRequestFinish(com.dianping.dataservice.mapi.MApiRequestSpec mRequest, com.dianping.dataservice.mapi.MApiResponse mResponse) {
        handleFinish(mRequest, mResponse);
      }

      @Override
      public void onRequestFailed(com.dianping.dataservice.mapi.MApiRequestSpec mRequest, com.dianping.dataservice.mapi.MApiResponse mResponse) {
        handleFailure(mRequest, mResponse);
      }

      @Override
      public void onRequestProgress(com.dianping.dataservice.mapi.MApiRequestSpec mRequest, int unfinishedSize, int finishedSize) {
        handleProgress(mRequest, unfinishedSize, finishedSize);
      }

      @Override
      public void onRequestStart(com.dianping.dataservice.mapi.MApiRequestSpec mRequest) {
        handleStart(mRequest);
      }
    };
    // Sends edper, dpid and the push token to the logout endpoint as alternating name/value pairs.
    com.dianping.dataservice.mapi.MApiRequestSpec logoutRequest = com.dianping.dataservice.mapi.SecureMApiRequest.post2(
            "https://api.merchant.example/mapi/logoutnew.mp",
            "edper",
            MerBaseApplication.instance().accountService().edper(),
            "dpid",
            com.dianping.util.DeviceUtils.dpid(),
            "pushtoken",
            com.dianping.base.push.pushservice.Push.getToken(MerApplication.instance()));
    MerBaseApplication.instance().mapiService().exec(logoutRequest, listener);
  }

  private static void logoutEPassport(final Context context) {
    // Both callbacks reset using the application context, so the local session ends even if the
    // EPassport logout fails.
    EPassportSDK.getInstance().logout(context, new EPassportSDK.ILogoutCallback() {
      @Override
      public void onLogoutSuccess() {
        resetAppState(context.getApplicationContext());
      }

      @Override
      public void onLogoutFailure(String msg) {
        resetAppState(context.getApplicationContext());
      }
    });
    // clearAddAccount runs on its own thread, concurrently with the logout callback and in no
    // fixed order relative to it.
    new Thread(new Runnable() {
      @Override
      public void run() {
        EPassportSDK.getInstance().clearAddAccount(context);
      }
    }).start();
  }

  public static void logout2(final Context context, final LogoutListener listener) {
    EPassportSDK.getInstance().logout(context, new EPassportSDK.ILogoutCallback() {
      @Override
      public void onLogoutSuccess() {
        // The listener is notified before resetAppState runs, so it fires before the login page
        // opens.
        listener.onLogoutFinished();
        resetAppState(context.getApplicationContext());
      }

      @Override
      public void onLogoutFailure(String msg) {
        listener.onLogoutFinished();
        resetAppState(context.getApplicationContext());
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
   * Clears account, caches, red dots, banner, ad config and simulate id before navigating, so the
   * login page starts with none of that state; clearAdConfig also runs inside clearLocalConfig.
   */
  private static void resetAppState(Context context) {
    MerBaseApplication.instance().configService().refresh();
    HomeModuleListHelper.getIntance().clearHomeModuleList(context);
    MerBaseApplication.instance().mapiCacheService().clear();
    MerBaseApplication.instance().accountService().logout();
    DPObjectCacheUtils.getInstance(context).clear();
    ShopAccountCache.getInstance(context).clearCache();
    RedDotManager.getInstance().clearModules();
    clearLocalConfig(context);
    clearBanner(context);
    clearAdConfig(context);
    SimulateIdStore.getInstance(context).clearSimulateId();
    // Only the "ppe" environment uses openLoginPage; every other value, including the "product"
    // default, uses openLoginByEnv.
    if ("ppe".equals(EnvironmentHelper.getEnvironment())) {
      AppNavigator.openLoginPage(context);
    } else {
      AppNavigator.openLoginByEnv(context);
    }
  }

  /**
   * Refreshes config and sends the logout POST with a listener whose handlers are empty, so the
   * result is ignored. The red dot, home module and ad clearing below run right after exec without
   * waiting, and no login page is opened.
   */
  public static void logoutAndReset(Context context) {
    MerBaseApplication.instance().configService().refresh();
    com.dianping.dataservice.mapi.MApiListener listener = new com.dianping.dataservice.mapi.MApiListener() {
      public void handleStart(com.dianping.dataservice.mapi.MApiRequestSpec mapi) {
      }
      public void handleProgress(com.dianping.dataservice.mapi.MApiRequestSpec mapi, int unfinishedSize, int finishedSize) {
      }
      public void handleFinish(com.dianping.dataservice.mapi.MApiRequestSpec mapi, com.dianping.dataservice.mapi.MApiResponse result) {
      }
      public void handleFailure(com.dianping.dataservice.mapi.MApiRequestSpec mapi, com.dianping.dataservice.mapi.MApiResponse result) {
      }

      @Override
      public void onRequestFinish(com.dianping.dataservice.mapi.MApiRequestSpec mRequest, com.dianping.dataservice.mapi.MApiResponse mResponse) {
        handleFinish(mRequest, mResponse);
      }

      @Override
      public void onRequestFailed(com.dianping.dataservice.mapi.MApiRequestSpec mRequest, com.dianping.dataservice.mapi.MApiResponse mResponse) {
        handleFailure(mRequest, mResponse);
      }

      @Override
      public void onRequestProgress(com.dianping.dataservice.mapi.MApiRequestSpec mRequest, int unfinishedSize, int finishedSize) {
        handleProgress(mRequest, unfinishedSize, finishedSize);
      }

      @Override
      public void onRequestStart(com.dianping.dataservice.mapi.MApiRequestSpec mRequest) {
        handleStart(mRequest);
      }
    };
    com.dianping.dataservice.mapi.MApiRequestSpec logoutRequest = com.dianping.dataservice.mapi.SecureMApiRequest.post2(
            "https://api.merchant.example/mapi/logoutnew.mp",
            "edper",
            MerBaseApplication.instance().accountService().edper(),
            "dpid",
            com.dianping.util.DeviceUtils.dpid(),
            "pushtoken",
            com.dianping.base.push.pushservice.Push.getToken(MerApplication.instance()));
    MerBaseApplication.instance().mapiService().exec(logoutRequest, listener);
    RedDotManager.getInstance().clearModules();
    HomeModuleListHelper.getIntance().clearHomeModuleList(context);
    // A new SelectShopLayout is built here only to trigger getShopList with this context.
    new SelectShopLayout(context).getShopList();
    clearAdConfig(context);
  }

  private static void clearBanner(Context context) {
    // commit writes the banner prefs synchronously, while clearAdConfig uses apply, which queues
    // the write.
    context.getSharedPreferences("mainhomebanner", Context.MODE_PRIVATE).edit().clear().commit();
  }

  private static void clearAdConfig(Context context) {
    context.getSharedPreferences("sp_key_advertisement_config", Context.MODE_PRIVATE).edit().clear().apply();
  }
}
