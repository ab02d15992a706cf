/*
 * Supplies the FMP monitoring switch and page blacklist to the IMCFmpProvider consumer from JSON
 * config. getInstance first loads the last saved JSON from CIP storage and then registers two Horn
 * callbacks. When the "dpmer_mrn_android_fmp" config changes, parseConfig saves the new JSON to
 * CIP and replaces the static flag and list, so a later start sees those values before Horn
 * answers. The other callback only copies three toggles into the config SharedPreferences and
 * PrefetchManager. All state is static and shared by the single instance.
 */
package com.dianping.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.base.app.MerApplication;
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

public class FmpConfigProvider implements IMCFmpProvider {

    static {
        com.meituan.android.paladin.b.a("ec0497606522ac026972431b2bb3e2a8");
    }

    /**
     * Read by enableFmpMonitor. It is set false when config is filtered out or empty, and
     * otherwise from "enableSDK", which gives false when that key is absent.
     */
    private static boolean enableFmp = false;

    /**
     * CIP key under which the raw FMP JSON is cached between starts.
     */
    private static String cipKeyName = "CIP_KEY_DPER_MRN_ANDROID_FMP";

    /**
     * Null until a parse succeeds. It is volatile so that a list swapped in on a callback thread
     * is seen by readers, who get either the old list or the new one as a whole.
     */
    private static volatile List<String> fmpPageBlackList;

    private FmpConfigProvider() {
    }

    /**
     * Every call re-reads the cached JSON and registers both Horn callbacks again before returning
     * the same instance. The lock keeps two callers from running these steps at the same time.
     */
    public static synchronized FmpConfigProvider getInstance(){
        loadConfigFromCip(MerApplication.instance());
        registerHornCallbacks();
        return FmpConfigProvider.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final FmpConfigProvider INSTANCE = new FmpConfigProvider();
    }

    private static void loadConfigFromCip(Context context) {
        String fmpJson = MRNCIPStorageCenter.getString(context, cipKeyName, "");
        // Cached data is passed as already filtered, so only an empty cache switches FMP off here.
        parseConfig(true, fmpJson, context, true);
    }

    private static void parseConfig(boolean filter, String data, Context context, boolean isFromCip) {
        try {
            // Filtered-out or empty data turns FMP off but keeps both the blacklist and the cached
            // JSON.
            if (!filter || TextUtils.isEmpty(data)) {
                enableFmp = false;
                return;
            }
            // Data from Horn is cached before it is parsed, so JSON that then fails to parse is
            // still stored and is read back on the next start.
            if (!isFromCip) {
                MRNCIPStorageCenter.setString(context, cipKeyName, data);
            }
            JSONObject mrnFmpJsonObject = new JSONObject(data);
            enableFmp = mrnFmpJsonObject.optBoolean("enableSDK");
            JSONArray pageBlackList = mrnFmpJsonObject.optJSONArray("pageBlacklist");
            // A fresh list replaces the old one, and a missing "pageBlacklist" leaves it empty. If
            // an entry is not a String, the ClassCastException is caught below and the previous
            // list is kept.
            List<String> newBlackList = new ArrayList<>();
            if (pageBlackList != null) {
                for (int i = 0; i < pageBlackList.length(); i++) {
                    newBlackList.add((String) pageBlackList.get(i));
                }
            }
            fmpPageBlackList = newBlackList;
        } catch (Exception ex) {
            // A failure while reading the blacklist comes after enableFmp has already been
            // updated, so the new flag can pair with the old list.
            MRNLogan.babel("mrn.horn.dpmer_mrn_android_fmp", ex);
        }
    }

    private static void registerHornCallbacks() {
        Horn.register("mrn_fmp_android_dpmerchant", new HornCallback() {
            @Override
            public void onChanged(boolean filter, String data) {
                try {
                    // Unlike the FMP callback, filtered-out or empty data leaves the previously
                    // saved toggles as they were.
                    if (!filter || TextUtils.isEmpty(data)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(data);

                    // Each toggle reads false when its key is missing and is written anyway, so
                    // dropping a key from the config turns that feature off.
                    boolean hasPrefetchAccountBridge = jsonObject.optBoolean("prefetch_bridge_accountList");
                    SharedPreferences configSharePreference = ConfigCenter.getConfigSharePreference(MerApplication.instance());
                    configSharePreference.edit().putBoolean("prefetch_bridge_accountList", hasPrefetchAccountBridge).apply();

                    // 预加载
                    boolean enablePreload = jsonObject.optBoolean("preload_mrn_home_tab");
                    configSharePreference.edit().putBoolean("preload_mrn_home_tab", enablePreload).apply();

                    // 网络请求预取
                    boolean hasNetworkPrefetch = jsonObject.optBoolean("prefetch_network");
                    com.dianping.prenetwork.PrefetchManager.setEnabled(hasNetworkPrefetch);
                } catch (Exception e) {
                    MRNLogan.babel("mrn.horn.MRN_FMP_Android_toggle", e);
                }
            }
        });

        Horn.register("dpmer_mrn_android_fmp", new HornCallback() {
            @Override
            public void onChanged(boolean filter, String data) {
                // Passes false for isFromCip so the Horn data is written back to CIP.
                parseConfig(filter, data, MerApplication.instance(), false);
            }
        });
    }

    @Override
    public boolean enableFmpMonitor(String pageName) {
        // pageName is not consulted, so every page gets the same flag.
        return enableFmp;
    }

    @Override
    public List<String> getFmpPageBlackList() {
        // Returns null before any successful parse. A later parse replaces this reference instead
        // of changing the list already returned.
        return fmpPageBlackList;
    }
}
