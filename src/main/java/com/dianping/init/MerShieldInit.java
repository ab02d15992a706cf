/*
 * Sets up the Shield page framework in two phases, each starting with the base class's version of
 * the same method. init configures ShieldPlatformCustomization with 3 and the debug flag, then the
 * merchant theme, portal bridge and runtime implementation. asyncInit starts the Shield preload
 * pool and registers two Horn configs. One switches Shield preloading on or off; the other
 * switches dynamic preloading and sets its MRN business list and blacklist.
 */
package com.dianping.init;

import android.app.Application;
import android.text.TextUtils;

import com.dianping.app.Environment;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.init.base.AbstractSdkInit;
import com.dianping.shield.MerPageContainerThemeCreator;
import com.dianping.shield.MerPortalBridgeCreator;
import com.dianping.shield.ShieldMerchantRuntimeImpl;
import com.dianping.shield.dynamic.preload.DynamicPreloadMananger;
import com.dianping.shield.framework.ShieldPlatformCustomization;
import com.dianping.shield.preload.ShieldPreloadManager;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerShieldInit extends AbstractSdkInit {
    static {
        com.meituan.android.paladin.b.a("92fa794e210cbef0938440ed7c2bb442");
    }

    @Override
    public void init(Application application) {
        super.init(application);

        ShieldPlatformCustomization.INSTANCE.init(3, Environment.isDebug());
        // 全局设置基础业务能力自定义内容
        ShieldPlatformCustomization.INSTANCE.initPageContainerTheme(new MerPageContainerThemeCreator());
        ShieldPlatformCustomization.INSTANCE.setPortalBridgeCreator(new MerPortalBridgeCreator());
        ShieldPlatformCustomization.INSTANCE.initShieldRunTimeImpl(new ShieldMerchantRuntimeImpl(application));
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);

        // Exceptions from preload setup or Horn registration are logged here rather than thrown
        // into app startup.
        try {
            //pool初始化
            ShieldPreloadManager.INSTANCE.initManager(application);
            ShieldPreloadManager.INSTANCE.generateUnitAsync();

            // Horn is initialized here, before either config is registered.
            Horn.init(application);
            Horn.register("shield_preload_dpmerchant", new HornCallback() {
                @Override
                public void onChanged(boolean success, String result) {
                    // Preloading stays on only if the payload parses and "enablePreload" is true;
                    // a failed fetch, empty result, malformed JSON or missing key all turn it off.
                    if (success && !TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsObj = new JSONObject(result);
                            ShieldPreloadManager.INSTANCE.setEnable(jsObj.optBoolean("enablePreload", false));
                        } catch (JSONException e) {
                            NovaCodeLog.e(MerShieldInit.class, "Shield_Async_Init_Horn", e.getMessage());
                            ShieldPreloadManager.INSTANCE.setEnable(false);
                        }
                    } else {
                        ShieldPreloadManager.INSTANCE.setEnable(false);
                    }
                }
            });

            Horn.register("dynamic_preload_merchant", new HornCallback() {
                @Override
                public void onChanged(boolean success, String result) {
                    // A failed or empty fetch disables dynamic preload. A successful parse turns
                    // it back on here.
                    if (!success || TextUtils.isEmpty(result)) {
                        DynamicPreloadMananger.INSTANCE.setPreloadEnable(false);
                        return;
                    }
                    try {
                        JSONObject jsObj = new JSONObject(result);
                        // Enabled before the arrays are read, so a payload without them still
                        // turns preload on and keeps the previous biz list and blacklist.
                        DynamicPreloadMananger.INSTANCE.setPreloadEnable(true);
                        JSONArray bizsArray = jsObj.optJSONArray("MRNPreloadBizs");
                        // An absent "MRNPreloadBizs" key leaves the previous biz list untouched;
                        // each element goes through optString, so a number such as 5 is stored as
                        // "5".
                        if (bizsArray != null) {
                            ArrayList<String> bizs = new ArrayList<>();
                            for (int i = 0; i < bizsArray.length(); i ++) {
                                bizs.add(bizsArray.optString(i));
                            }
                            DynamicPreloadMananger.INSTANCE.setPreloadBizs(bizs);
                        }

                        // getJSONArray throws when "BlackList" is missing. The catch below logs
                        // that, so the biz list set above still applies and the blacklist is
                        // unchanged.
                        JSONArray blackListArray = jsObj.getJSONArray("BlackList");
                        if (blackListArray != null) {
                            ArrayList<String> blackList = new ArrayList<>();
                            for (int i = 0; i < blackListArray.length(); i ++) {
                                blackList.add(blackListArray.optString(i));
                            }
                            // The whole blacklist is replaced, not merged; an empty array clears
                            // it.
                            DynamicPreloadMananger.INSTANCE.setBlackList(blackList);
                        }
                    } catch (JSONException e) {
                        // If the result itself is not valid JSON, this catch is reached before
                        // preload is enabled, so the flag keeps whatever value it had.
                        NovaCodeLog.e(MerShieldInit.class, "Shield_Async_Init_Horn", e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            // Setup failures are logged under a different tag from the callbacks' parse errors.
            NovaCodeLog.e(MerShieldInit.class, "Shield_Async_Init", e.getMessage());
        }
    }

    @Override
    public String tag() {
        return "MerShieldInit";
    }
}
