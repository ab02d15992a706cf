/*
 * Sets up the Shield page framework in two phases. init, on the synchronous path, passes 3 and the
 * debug flag and then installs the merchant theme, portal bridge and runtime. asyncInit starts the
 * preload manager, generates units, and registers two Horn configs. "shield_preload_dpmerchant"
 * toggles Shield preload, and "dynamic_preload_merchant" toggles dynamic preload and supplies its
 * business list and blacklist. An exception anywhere in the asyncInit setup is logged, and the
 * steps after it are skipped.
 */
package com.dianping.init;

import android.app.Application;
import android.text.TextUtils;

import com.dianping.app.DeviceInfo;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.init.base.BaseInit;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShieldInit extends BaseInit {
    static {
        com.meituan.android.paladin.b.a("92fa794e210cbef0938440ed7c2bb442");
    }

    @Override
    public void init(Application app) {
        super.init(app);
        //Shield框架相关初始化
        com.dianping.shield.framework.ShieldPlatformCustomization.INSTANCE.init(3, DeviceInfo.isDebuggable());

        com.dianping.shield.framework.ShieldPlatformCustomization.INSTANCE.initPageContainerTheme(new com.dianping.shield.MerPageContainerThemeCreator());
        com.dianping.shield.framework.ShieldPlatformCustomization.INSTANCE.setPortalBridgeCreator(new com.dianping.shield.MerPortalBridgeCreator());
        com.dianping.shield.framework.ShieldPlatformCustomization.INSTANCE.initShieldRunTimeImpl(new com.dianping.shield.ShieldMerchantRuntimeImpl(app));
    }

    @Override
    public void asyncInit(Application app) {
        super.asyncInit(app);
        try {
            com.dianping.shield.preload.ShieldPreloadManager.INSTANCE.initManager(app);
            com.dianping.shield.preload.ShieldPreloadManager.INSTANCE.generateUnitAsync();

            Horn.init(app);
            Horn.register("shield_preload_dpmerchant", new HornCallback() {
                @Override
                public void onChanged(boolean isOqe, String data) {
                    // Filtered-out or empty config disables Shield preload. So does JSON that
                    // fails to parse, and a parsed object without "enablePreload" gives false.
                    if (!isOqe || TextUtils.isEmpty(data)) {
                        com.dianping.shield.preload.ShieldPreloadManager.INSTANCE.setEnable(false);
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        com.dianping.shield.preload.ShieldPreloadManager.INSTANCE.setEnable(jsonObject.optBoolean("enablePreload", false));
                    } catch (JSONException e) {
                        NovaCodeLog.e(ShieldInit.class, "Shield_Async_Init_Horn", e.getMessage());
                        com.dianping.shield.preload.ShieldPreloadManager.INSTANCE.setEnable(false);
                    }
                }
            });
            Horn.register("dynamic_preload_merchant", new HornCallback() {
                @Override
                public void onChanged(boolean isOqe, String data) {
                    // Filtered-out or empty config disables dynamic preload. A parsed one enables it.
                    if (!isOqe || TextUtils.isEmpty(data)) {
                        com.dianping.shield.dynamic.preload.DynamicPreloadMananger.INSTANCE.setPreloadEnable(false);
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Preload is enabled as soon as the JSON parses, before either list is
                        // read, so a later failure leaves it enabled.
                        com.dianping.shield.dynamic.preload.DynamicPreloadMananger.INSTANCE.setPreloadEnable(true);
                        JSONArray jsonArray = jsonObject.optJSONArray("MRNPreloadBizs");

                        // A missing "MRNPreloadBizs" leaves the previously set list in place.
                        // optString turns non-string entries into their string form.
                        if (jsonArray != null) {
                            ArrayList<String> MRNPreloadBizs = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MRNPreloadBizs.add(jsonArray.optString(i));
                            }
                            com.dianping.shield.dynamic.preload.DynamicPreloadMananger.INSTANCE.setPreloadBizs(MRNPreloadBizs);
                        }

                        // getJSONArray throws when "BlackList" is missing or is not an array. The
                        // catch below logs that, keeping the previous blacklist, while the enable
                        // flag and any bizs set above stay in effect.
                        JSONArray blackList = jsonObject.getJSONArray("BlackList");

                        if(blackList != null) {
                            ArrayList<String> blackLists = new ArrayList<String>();

                            for(int i=0; i < blackList.length(); i++) {
                                blackLists.add(blackList.optString(i));
                            }

                            com.dianping.shield.dynamic.preload.DynamicPreloadMananger.INSTANCE.setBlackList(blackLists);
                        }
                    } catch (JSONException e) {
                        NovaCodeLog.e(ShieldInit.class, "Shield_Async_Init_Horn", e.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Only the message is logged. Any Horn registration after the failing step is not
            // made.
            NovaCodeLog.e(ShieldInit.class, "Shield_Async_Init", ex.getMessage());
        }
    }

    @Override
    public String tag() {
        return "MerShieldInit";
    }
}
