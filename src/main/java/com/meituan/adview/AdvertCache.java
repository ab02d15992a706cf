/*
 * Keeps ad data on the device: the ad config as Gson JSON in the "adview_cache" preferences with
 * its save time, and each advert list as a Java-serialized file in the cache folder. Each list
 * file is named by i.a(url), and its save time is kept in preferences under that same value. Ids
 * of adverts already shown are read from a comma-separated preference string keyed by category,
 * city and user. One instance is built lazily with double-checked locking. Missing or unreadable
 * entries read as null, 0 or an empty list.
 */
package com.meituan.adview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.adview.bean.AdConfig;
import com.meituan.adview.bean.Advert;
import com.sankuai.common.utils.i;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the ad fetcher keeps on the device: the ad config with the time it was saved, each advert
 * list under its request address with the time it was saved (the lists in files of the cache
 * folder's "adview_adverts"), and the ids of the adverts already shown for a category, city and
 * user (comma-separated).
 */
public class AdvertCache {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AdvertCache instance;

    private final SharedPreferences prefs;
    private final File advertsDir;

    private AdvertCache(Context context) {
        this.prefs = context.getSharedPreferences("adview_cache", Context.MODE_PRIVATE);
        this.advertsDir = new File(context.getCacheDir(), "adview_adverts");
    }

    public static AdvertCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AdvertCache.class) {
                if (instance == null) {
                    // Keeps the application context, so the singleton does not hold on to an
                    // activity.
                    instance = new AdvertCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public AdConfig getConfig() {
        String json = prefs.getString("config", null);
        // Returns null when no config has been saved.
        return json == null ? null : new Gson().fromJson(json, AdConfig.class);
    }

    public long getConfigTimestamp() {
        return prefs.getLong("config_time", 0L);
    }

    public void saveConfig(AdConfig config) {
        // The config and its save time are written in one edit; apply commits them asynchronously.
        prefs.edit().putString("config", new Gson().toJson(config)).putLong("config_time", Clock.now()).apply();
    }

    @SuppressWarnings("unchecked")
    public List<Advert> getAdverts(String url) {
        File file = new File(advertsDir, i.a(url));
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Any read or cast failure returns null, the same result as a missing file.
            return (List<Advert>) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public long getAdvertsTimestamp(String url) {
        return prefs.getLong("adverts_time_" + i.a(url), 0L);
    }

    public void saveAdverts(String url, List<Advert> adverts) {
        advertsDir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(advertsDir, i.a(url))))) {
            // Writes a copy as an ArrayList, which is serializable whatever list type was passed
            // in.
            out.writeObject(new ArrayList<>(adverts));
        } catch (Exception e) {
            // When the write fails, the save time is left unchanged.
            return;
        }
        prefs.edit().putLong("adverts_time_" + i.a(url), Clock.now()).apply();
    }

    public List<Long> getShownAdvertIds(String category, String cityId, String uid) {
        List<Long> ids = new ArrayList<>();
        // With nothing stored the result is empty; a stored "12,,34" gives [12, 34], because empty
        // parts are skipped, and a non-numeric part makes Long.parseLong throw
        // NumberFormatException.
        String shown = prefs.getString("shown_" + category + "_" + cityId + "_" + uid, "");
        for (String id : TextUtils.split(shown, ",")) {
            if (!TextUtils.isEmpty(id)) {
                ids.add(Long.parseLong(id));
            }
        }
        return ids;
    }
}
