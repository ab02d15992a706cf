/*
 * Answers IMCFmpProvider's FMP monitoring questions from static settings fed by two Horn configs.
 * Each instance() call first replays the JSON last saved in CIP storage into sdkEnable and
 * pageBlackList. It then registers Horn callbacks: one parses and saves fresh FMP JSON the same
 * way, the other writes a bridge prefetch flag to ConfigCenter preferences and toggles
 * PrefetchManager. The single instance comes from a lazy holder, but its answers live in static
 * fields shared by all callers.
 */
package com.dianping.init;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.app.MerApplication;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.doraemon.sdk.provider.IMCFmpProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerMRNAppProvider implements IMCFmpProvider {
    public static final String PREFETCH_BRIDGE_ACCOUNT_LIST = "prefetch_bridge_accountList";
    public static final String PREFETCH_NETWORK = "prefetch_network";
    /**
     * Stays null until a successful, non-empty JSON is parsed, so getFmpPageBlackList can return
     * null.
     */
    private static List<String> pageBlackList;
    private static boolean sdkEnable;
    private static String CIP_KEY_DPER_MRN_ANDROID_FMP;

    static {
        com.meituan.android.paladin.b.a("ec0497606522ac026972431b2bb3e2a8");
        sdkEnable = false;
        CIP_KEY_DPER_MRN_ANDROID_FMP = "CIP_KEY_DPER_MRN_ANDROID_FMP";
    }

    private MerMRNAppProvider() {
    }

    /**
     * Synchronized so overlapping calls replay the cache and register with Horn one at a time;
     * every call repeats both steps.
     */
    public static synchronized MerMRNAppProvider instance() {
        getFmpHornFromCIP(MerApplication.instance());
        loadFmpSaplingConfig();
        return MerMRNAppProvider.StaticProviderHolder.instance;
    }

    private static void getFmpHornFromCIP(Context context) {
        // Passes success true with an empty default, so a missing saved value falls to the else
        // branch and only clears sdkEnable.
        updateByFmpHorn(true, MRNCIPStorageCenter.getString(context, CIP_KEY_DPER_MRN_ANDROID_FMP, ""), context, true);
    }

    private static void updateByFmpHorn(boolean success, String json, Context context, boolean fromCip) {
        try {
            int index = 0;
            if (success && !TextUtils.isEmpty(json)) {
                // Only fresh Horn JSON is persisted; the CIP copy being replayed is not written
                // back.
                if (!fromCip) {
                    MRNCIPStorageCenter.setString(context, CIP_KEY_DPER_MRN_ANDROID_FMP, json);
                }
                JSONObject object = new JSONObject(json);
                sdkEnable = object.optBoolean("enableSDK");
                JSONArray array = object.optJSONArray("pageBlacklist");
                // A new list replaces the old one, so JSON without "pageBlacklist" leaves an empty
                // list rather than the previous one.
                pageBlackList = new ArrayList<>();
                if (array != null) {
                    while (index < array.length()) {
                        // A non-string element throws ClassCastException, caught below, leaving
                        // sdkEnable already set and the list filled only up to that element.
                        pageBlackList.add((String)array.get(index));
                        ++index;
                    }
                }
            } else {
                // Failed or empty input turns monitoring off but keeps the previous blacklist.
                sdkEnable = false;
            }
        } catch (Exception e) {
            MRNLogan.babel("mrn.horn.dpmer_mrn_android_fmp", e);
        }

    }

    private static void loadFmpSaplingConfig() {
        // Only a successful, non-empty result changes anything; a failed fetch leaves the stored
        // bridge flag and prefetch state as they were.
        Horn.register("mrn_fmp_android_dpmerchant", new HornCallback() {
            public void onChanged(boolean success, String result) {
                try {
                    if (success && !TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        boolean bridgeAccountList = object.optBoolean("prefetch_bridge_accountList");
                        ConfigCenter.getConfigSharePreference(MerApplication.instance()).edit().putBoolean("prefetch_bridge_accountList", bridgeAccountList).apply();
                        PrefetchManager.setEnabled(object.optBoolean("prefetch_network"));
                    }
                } catch (Exception e) {
                    MRNLogan.babel("mrn.horn.MRN_FMP_Android_toggle", e);
                }

            }
        });
        Horn.register("dpmer_mrn_android_fmp", new HornCallback() {
            public void onChanged(boolean success, String result) {
                MerMRNAppProvider.updateByFmpHorn(success, result, MerApplication.instance(), false);
            }
        });
    }

    /**
     * bundleFileName is ignored: every bundle gets the same global flag.
     */
    public boolean enableFmpMonitor(String bundleFileName) {
        return sdkEnable;
    }

    public List<String> getFmpPageBlackList() {
        return pageBlackList;
    }

    private static class StaticProviderHolder {
        private static final MerMRNAppProvider instance = new MerMRNAppProvider();

        private StaticProviderHolder() {
        }
    }
}
