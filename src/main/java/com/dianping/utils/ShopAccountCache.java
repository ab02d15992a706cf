/*
 * Persists a list of shop DPObjects in a private prefs file and mirrors it in memory, storing each
 * shop as one URLBase64 string under key_0, key_1 and so on. The singleton loads the file once in
 * its constructor. saveCache replaces both copies and clearCache empties them.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;

import java.util.ArrayList;

public class ShopAccountCache {
    static {
        com.meituan.android.paladin.b.a("7deefe0dbf654aae5c95ec40792b998a");
    }

    private static ShopAccountCache instance;
    private SharedPreferences prefs;
    private ArrayList<DPObject> cacheList;

    private ShopAccountCache(Context context) {
        cacheList = new ArrayList<>();
        prefs = context.getSharedPreferences("dp298merukmam938", Context.MODE_PRIVATE);
        loadCache();
    }

    public static ShopAccountCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ShopAccountCache.class) {
                if (instance == null) {
                    instance = new ShopAccountCache(context);
                }
            }
        }
        return instance;
    }

    private void loadCache() {
        // Loading stops at the first missing index, so keys must stay contiguous from key_0.
        for (int i = 0; prefs.contains("key_" + i); i++) {
            try {
                byte[] array = com.dianping.util.URLBase64.decode(prefs.getString("key_" + i, null));
                cacheList.add(new DPObject(array, 0, array.length));
            } catch (Exception e) {
                LogUtils3.error(e.getLocalizedMessage());
            }
        }
    }

    public ArrayList<DPObject> getCache() {
        return cacheList;
    }

    public void saveCache(ArrayList<DPObject> shopInfoList) {
        synchronized (cacheList) {
            // Clearing first removes keys left from a previous, longer list, which would otherwise
            // be reloaded after the new ones.
            prefs.edit().clear().apply();
            cacheList.clear();
            if (shopInfoList != null) {
                int index = 0;
                for (DPObject shop : shopInfoList) {
                    // Shops whose ShopAccountId equals accountService().shopAccountId() are not cached.
                    if (shop.getInt("ShopAccountId") != MerBaseApplication.instance().accountService().shopAccountId()) {
                        cacheList.add(shop);
                        try {
                            String shopCache = com.dianping.util.URLBase64.encode(shop.toByteArray());
                            prefs.edit().putString("key_" + index, shopCache).apply();
                            // index advances only after a successful encode, so a failed shop
                            // leaves no gap in the keys; that shop still stays in cacheList, in
                            // memory only.
                            index++;
                        } catch (Exception e) {
                            LogUtils3.error(e.getLocalizedMessage());
                        }
                    }
                }
            }
        }
    }

    public void clearCache() {
        cacheList.clear();
        prefs.edit().clear().apply();
    }
}
