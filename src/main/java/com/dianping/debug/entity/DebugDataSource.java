/*
 * Builds and keeps, in static fields, a fixed set of debuggable modules with their candidate
 * server addresses, together with global debug switches. It saves and restores the chosen
 * addresses as one string. getBizDebugList fills the list and a lookup map once, and
 * restoreDebugConfig loads the switches and manual addresses from shared preferences, building the
 * list first if needed. saveDebugConfig serializes the current choices, and checkIfConfigChanged
 * compares that result with the string last restored. All state is static, so every caller sees
 * and changes the same modules.
 */
package com.dianping.debug.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DebugDataSource {

    //是否模拟延期
    public static boolean isDelay = false;
    //是否模拟错误
    public static boolean isError = false;
    //是否展示缓存
    public static boolean isCache = false;
    //自动走mock数据
    public static boolean isWhiteList = false;
    //Push环境
    public static String pushUrl = "";
    public static int nextFail = 0;

    /**
     * 所有调试模块
     */
    public static List<BizModule> bizModuleList;
    /**
     * Lookup map filled by getBizDebugList. Each module is stored under its title and under its
     * default address; most modules prefix that address with "native" or "H5", while Source and
     * Push use the bare value.
     */
    public static HashMap<String, BizModule> bizModuleHashMap;

    /**
     * Config string read by the last restoreDebugConfig call. It stays empty until then, which
     * makes checkIfConfigChanged report no change.
     */
    private static String lastConfig = "";

    public static List<BizModule> getBizDebugList() {
        // Built only once, so later calls return the same list and changes made through
        // setCurrentDomain or setDebugMode last for the life of the process.
        if (bizModuleList != null) {
            return bizModuleList;
        }
        bizModuleList = new ArrayList<BizModule>();
        bizModuleHashMap = new HashMap<String, BizModule>();
        LinkedHashMap<String, String> domainMap;

        // native
        domainMap = new LinkedHashMap<String, String>();
        domainMap.put(BizModule.DEFAULT, "http://api.e.shop.example/");
        domainMap.put("线上", "http://api.e.shop.example/");
        domainMap.put(BizModule.PPE, "http://ppe.api.e.shop.example/");
        domainMap.put(BizModule.BETA, "http://api.e.shop-beta.example/");
        // The two-argument constructor allows mocking, so this module also gets mock and spider
        // entries; modules built with false have them removed.
        BizModule bizModuleBase = new BizModule("平台", domainMap);
        // Several modules share a prefixed default key; for example, 平台 and 团购 both register
        // "native" plus the same address. HashMap.put replaces the earlier entry, so that key
        // resolves to 团购, the module registered last.
        bizModuleHashMap.put("native" + bizModuleBase.getDomain(), bizModuleBase);
        bizModuleHashMap.put("平台", bizModuleBase);
        bizModuleList.add(bizModuleBase);

        domainMap = new LinkedHashMap<String, String>();
        domainMap.put(BizModule.DEFAULT, "http://api.e.shop.example/");
        domainMap.put("线上", "http://api.e.shop.example/");
        domainMap.put(BizModule.PPE, "http://ppe.api.e.shop.example/");
        domainMap.put(BizModule.BETA, "http://api.e.shop-beta.example/");
        bizModuleBase = new BizModule("团购", domainMap);
        bizModuleHashMap.put("native" + bizModuleBase.getDomain(), bizModuleBase);
        bizModuleHashMap.put("团购", bizModuleBase);
        bizModuleList.add(bizModuleBase);

        //H5
        domainMap = new LinkedHashMap<String, String>();
        domainMap.put(BizModule.DEFAULT, "http://e.shop.example/");
        domainMap.put("线上", "http://e.shop.example/");
        domainMap.put(BizModule.PPE, "http://ppe.e.shop.example/");
        domainMap.put(BizModule.BETA, "http://e.shop-beta.example/");
        bizModuleBase = new BizModule("平台H5", domainMap, false);
        bizModuleHashMap.put("H5" + bizModuleBase.getDomain(), bizModuleBase);
        bizModuleHashMap.put("平台H5", bizModuleBase);
        bizModuleList.add(bizModuleBase);

        domainMap = new LinkedHashMap<String, String>();
        domainMap.put(BizModule.DEFAULT, "http://api.e.shop.example/");
        domainMap.put("线上", "http://api.e.shop.example/");
        domainMap.put(BizModule.PPE, "http://ppe.api.e.shop.example/");
        domainMap.put(BizModule.BETA, "http://api.e.shop-beta.example/");
        bizModuleBase = new BizModule("团购H5", domainMap, false);
        bizModuleHashMap.put("团购H5", bizModuleBase);
        bizModuleHashMap.put("H5" + bizModuleBase.getDomain(), bizModuleBase);
        bizModuleList.add(bizModuleBase);

        domainMap = new LinkedHashMap<String, String>();
        domainMap.put(BizModule.DEFAULT, "http://h5.shop.example/");
        domainMap.put("线上", "http://h5.shop.example/");
        domainMap.put(BizModule.PPE, "http://ppe.h5.shop.example/");
        domainMap.put(BizModule.BETA, "http://h5.shop-beta.example/");
        bizModuleBase = new BizModule("账单H5", domainMap, false);
        bizModuleHashMap.put("账单H5", bizModuleBase);
        bizModuleHashMap.put("H5" + bizModuleBase.getDomain(), bizModuleBase);
        bizModuleList.add(bizModuleBase);

        //点单
        domainMap = new LinkedHashMap<String, String>();
        domainMap.put(BizModule.DEFAULT, "http://e.shop.example/");
        domainMap.put("线上", "http://e.shop.example/");
        domainMap.put(BizModule.PPE, "http://ppe.e.shop.example/");
        domainMap.put(BizModule.BETA, "http://e.shop-beta.example/");
        bizModuleBase = new BizModule("点单", domainMap);
        bizModuleHashMap.put("点单", bizModuleBase);
        bizModuleHashMap.put("native" + bizModuleBase.getDomain(), bizModuleBase);
        bizModuleList.add(bizModuleBase);

        //收银台
        domainMap = new LinkedHashMap<String, String>();
        // This module has no PPE key, so setDebugMode ignores the PPE mode for it.
        domainMap.put(BizModule.DEFAULT, "http://api.p.shop.example/");
        domainMap.put("线上", "http://api.p.shop.example/");
        domainMap.put(BizModule.BETA, "http://api.p.shop-beta.example/");
        bizModuleBase = new BizModule("收银台", domainMap);
        bizModuleHashMap.put("收银台", bizModuleBase);
        bizModuleHashMap.put("native" + bizModuleBase.getDomain(), bizModuleBase);
        bizModuleList.add(bizModuleBase);

        //客服
        domainMap = new LinkedHashMap<String, String>();
        domainMap.put(BizModule.DEFAULT, "http://kf.shop.example/");
        domainMap.put("线上", "http://kf.shop.example/");
        domainMap.put(BizModule.BETA, "http://kf.shop-beta.example/");
        bizModuleBase = new BizModule("客服", domainMap, false);
        bizModuleHashMap.put("客服", bizModuleBase);
        bizModuleHashMap.put("H5" + bizModuleBase.getDomain(), bizModuleBase);
        bizModuleList.add(bizModuleBase);

        // main
        domainMap = new LinkedHashMap<String, String>();
        domainMap.put(BizModule.DEFAULT, "http://m.api.shop.example/");
        domainMap.put("线上", "http://m.api.shop.example/");
        domainMap.put(BizModule.BETA, "http://m.api.shop-beta.example/");
        bizModuleBase = new BizModule("主接口", domainMap);
        bizModuleHashMap.put("native" + bizModuleBase.getDomain(), bizModuleBase);
        bizModuleHashMap.put("主接口", bizModuleBase);
        bizModuleList.add(bizModuleBase);

        //M站
        domainMap = new LinkedHashMap<String, String>();
        domainMap.put(BizModule.DEFAULT, "http://m.shop.example/");
        domainMap.put("线上", "http://m.shop.example/");
        domainMap.put(BizModule.BETA, "http://m.shop-beta.example/");
        bizModuleBase = new BizModule("M站", domainMap, false);
        bizModuleHashMap.put("H5" + bizModuleBase.getDomain(), bizModuleBase);
        bizModuleHashMap.put("M站", bizModuleBase);
        bizModuleList.add(bizModuleBase);

        //source
        domainMap = new LinkedHashMap<String, String>();
        // This module holds source names rather than server addresses, and it is keyed by its bare
        // default value.
        domainMap.put(BizModule.DEFAULT, "mobile");
        domainMap.put("Mobile", "mobile");
        domainMap.put("旺POS", "wangpos");
        domainMap.put("N900", "woyou_N900");
        bizModuleBase = new BizModule("Source", domainMap, false);
        bizModuleHashMap.put(bizModuleBase.getDomain(), bizModuleBase);
        bizModuleHashMap.put("Source", bizModuleBase);
        bizModuleList.add(bizModuleBase);

        //push请求
        domainMap = new LinkedHashMap<String, String>();
        // The values here are environment labels, and the default entry's value matches the
        // fallback used for pushUrl in restoreDebugConfig.
        domainMap.put(BizModule.DEFAULT, "线上");
        domainMap.put("线上", "线上");
        domainMap.put(BizModule.BETA, "beta");
        bizModuleBase = new BizModule("Push", domainMap, false);
        bizModuleHashMap.put(bizModuleBase.getDomain(), bizModuleBase);
        bizModuleHashMap.put("Push", bizModuleBase);
        bizModuleList.add(bizModuleBase);

        return bizModuleList;
    }

    public static BizModule getBizModuleByDomainKey(String key) {
        // Returns null for a null or empty key, and also before the list has been built.
        return TextUtils.isEmpty(key) || bizModuleHashMap == null ? null : bizModuleHashMap.get(key);
    }

    //保存调试配置
    public static String saveDebugConfig() {
        // Joins each module's toString with commas in list order, for example "A,B,C" for three
        // modules with no trailing comma. It reads bizModuleList directly, so getBizDebugList must
        // have run first.
        StringBuilder configStr = new StringBuilder("");
        int index = 0;
        for (BizModule bizModule : bizModuleList) {
            configStr.append(bizModule.toString());
            if (index != bizModuleList.size() - 1) {
                configStr.append(",");
            }
            index++;
        }
        return configStr.toString();
    }

    // 恢复配置
    public static void restoreDebugConfig(Context context) {

        // Builds the modules first so the title lookups below have a map to search.
        if (bizModuleList == null) getBizDebugList();

        SharedPreferences preferences = context.getSharedPreferences("debug_config", Context.MODE_PRIVATE);
        String config = preferences.getString("debug_bizmodule", "");
        // Kept as the baseline for checkIfConfigChanged, even when the stored value is empty.
        lastConfig = config;
        isDelay = preferences.getBoolean("debug_delay", false);
        isError = preferences.getBoolean("debug_error", false);
        isCache = preferences.getBoolean("debug_cache", false);
        isWhiteList = preferences.getBoolean("debug_whitelist", false);

        // A missing key falls back to the Push module's default label.
        pushUrl = preferences.getString("debug_pushurl", "线上");

        String[] bizModuleStr = config.split(",");
        for (String bizStr : bizModuleStr) {
            // Skips entries that lack the separator or end in it, since those carry no address to
            // restore.
            if (!bizStr.contains("->") || bizStr.endsWith("->")) continue;
            String[] bizStrs = bizStr.split("->");
            // Only well-formed default->title->current triples that name a known title are
            // applied. The saved current address then becomes that module's manual address even
            // when it equals the default, so "D->平台->X" sets 平台's manual address to X.
            if (bizStrs.length != 3 || bizModuleHashMap.get(bizStrs[1]) == null) continue;
            bizModuleHashMap.get(bizStrs[1]).setCurrentDomain(bizStrs[2]);
        }
    }

    public static boolean checkIfConfigChanged() {
        // When nothing has been restored, or the saved config was empty, the state counts as
        // unchanged.
        if (TextUtils.isEmpty(lastConfig)) return false;
        // Compares the full serialized string, so any module whose default, title or current
        // address differs from what was restored makes this true.
        String newConfig = saveDebugConfig();
        return !newConfig.equals(lastConfig);
    }

}
