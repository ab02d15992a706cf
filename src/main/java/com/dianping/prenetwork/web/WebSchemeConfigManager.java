/*
 * Keeps the prefetch configs for web pages and answers getConfigs lookups from memory. init first
 * loads the saved models from disk, then listens to a Horn switch config. When an entry matches
 * this Android app and is on, it subscribes to that app's scheme config, using a test key in debug
 * mode. Each scheme config update downloads changed pn config files, drops pages no longer listed,
 * and writes the map back to disk only if something changed.
 */
package com.dianping.prenetwork.web;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.prenetwork.Logger;
import com.dianping.prenetwork.PrefetchDiskCache;
import com.dianping.prenetwork.PrefetchManager;
import com.dianping.prenetwork.PrefetchUtils;
import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSchemeConfigManager {

  static {
    com.meituan.android.paladin.PaladinResources.register(
        "14c53e5355afded4c5cf86ce9bb47a73");
  }

  private static WebSchemeConfigManager instance;

  /**
   * The key is WebRequestUtils.urlMd5 of the page URL; the value holds the downloaded config JSON
   * text along with the URL and timestamp it came from.
   */
  private final HashMap<String, WebSchemeModel> schemeModels = new HashMap<>();
  private PrefetchDiskCache storage;
  private boolean webPrefetchEnabled = false;
  /**
   * Set by any add, replace or removal during one update and cleared after saving, so one save
   * covers the whole batch.
   */
  private boolean mNeedUpdateStorage = false;

  public synchronized static WebSchemeConfigManager getInstance() {
    if (instance == null) {
      instance = new WebSchemeConfigManager();
    }
    return instance;
  }

  /**
   * Order matters: storage must be assigned before loadFromStorage reads it, and Horn.init must
   * run before Horn.register.
   */
  public synchronized void init(final Context context, PrefetchDiskCache diskCache) {
    if (instance == null) {
      instance = new WebSchemeConfigManager();
    }
    this.storage = diskCache;
    final Gson gson = new Gson();
    loadFromStorage(gson);
    Horn.init(context);
    Horn.register("gc_pre_web_goalkeeper",
        new HornCallback() {
          @Override
          public void onChanged(final boolean success, String result) {
            if (!success) {
              return;
            }
            Logger.log("Horn goalkeeper changed:" + result);
            if (TextUtils.isEmpty(result)) {
              return;
            }
            // The current app ID string must parse as an int to be compared with goalkeeper.appID.
            int appId = Integer.parseInt(PrefetchUtils.currentAppId());
            JSONArray array;
            try {
              JSONObject jsonObject = new JSONObject(result);
              array = jsonObject.optJSONArray("goalkeepers");
              if (array == null || array.length() <= 0) {
                return;
              }
              for (int i = 0; i < array.length(); i++) {
                String item = array.getString(i);
                WebGoalkeeper goalkeeper = gson.fromJson(item, WebGoalkeeper.class);
                // Only the first entry matching the platform (case-insensitively) and the app ID
                // counts; the break skips later entries even if they also match.
                if ("android".equalsIgnoreCase(goalkeeper.platform) && goalkeeper.appID == appId) {
                  // Any non-zero value turns prefetch on. When it is off, no scheme config is
                  // subscribed, but models already loaded stay in memory.
                  webPrefetchEnabled = goalkeeper.on != 0;
                  Logger.log("IsWebPNEnable: " + webPrefetchEnabled);
                  if (webPrefetchEnabled) {
                    HornCallback callback = new HornCallback() {
                      @Override
                      public void onChanged(final boolean success, String result) {
                        if (!success) {
                          return;
                        }
                        Logger.log("Horn result changed:" + result);
                        if (TextUtils.isEmpty(result)) {
                          return;
                        }
                        handleSchemeUrls(result, gson);
                      }
                    };
                    // The key is the prefix followed by the app ID, so app ID 10 subscribes to
                    // gc_pre_web_configs_10, or gc_pre_web_configs_test_10 in debug mode.
                    if (PrefetchManager.getInstance().debugMode) {
                      Horn.register("gc_pre_web_configs_test_" + appId, callback);
                    } else {
                      Horn.register("gc_pre_web_configs_" + appId, callback);
                    }
                  }
                  //找到适配的，直接break
                  break;
                }
              }
            } catch (JSONException e) {
              Logger.logError(e);
            }
          }
        });
  }

  /**
   * A missing schemeUrls array leaves everything unchanged, while an empty array clears all models
   * and saves the empty list. Otherwise each listed entry is fetched and its key recorded, then
   * any stored key not in that set is removed.
   */
  private void handleSchemeUrls(String result, Gson gson) {
    JSONArray array;
    try {
      JSONObject reJson = new JSONObject(result);
      array = reJson.optJSONArray("schemeUrls");
      if (array != null) {
        if (array.length() == 0) {
          schemeModels.clear();
          mNeedUpdateStorage = true;
        }
        Set<String> keys = new HashSet<>();
        for (int j = 0; j < array.length(); j++) {
          String obj = array.getString(j);
          WebSchemeBrief webSchemeBrief = gson.fromJson(obj, WebSchemeBrief.class);
          // An IOException from one download ends the whole update: later entries, the cleanup and
          // the save are skipped. Models already replaced stay in memory with the dirty flag still
          // set.
          fetchSchemeConfig(webSchemeBrief);
          // Keys are collected even when no download was needed, so unchanged pages survive the
          // cleanup below.
          keys.add(WebRequestUtils.urlMd5(webSchemeBrief.schemeUrl));
        }
        //清理过期的
        Iterator<String> iterator = schemeModels.keySet().iterator();
        while (iterator.hasNext()) {
          if (!keys.contains(iterator.next())) {
            iterator.remove();
            mNeedUpdateStorage = true;
          }
        }
        keys.clear();
        Logger.log("mNeedUpdateStorage:" + mNeedUpdateStorage);
        if (mNeedUpdateStorage) {
          saveToStorage(gson);
          mNeedUpdateStorage = false;
        }
      }
    } catch (JSONException | IOException e) {
      Logger.logError(e);
    }
  }

  /**
   * Returns the configs array from the stored JSON text. It returns null when the page has no
   * model, its text is empty, or the text lacks a configs array; malformed text throws
   * JSONException.
   */
  public JSONArray getConfigs(String schemaUrl) throws JSONException {
    String key = WebRequestUtils.urlMd5(schemaUrl);
    WebSchemeModel schemeModel = schemeModels.get(key);
    if (schemeModel == null || TextUtils.isEmpty(schemeModel.configs)) {
      return null;
    }
    JSONObject oj = new JSONObject(schemeModel.configs);
    JSONArray array = oj.optJSONArray("configs");
    return array;
  }

  /**
   * The config URL defaults to the page URL plus /pn.json, so a page URL ending in /shop gives one
   * ending in /shop/pn.json. A download happens only when no model exists, the brief's timestamp
   * is newer, or the config URL changed; otherwise the stored model is kept.
   */
  private void fetchSchemeConfig(WebSchemeBrief webSchemeBrief) throws IOException {
    String pnConfigUrl;
    if (TextUtils.isEmpty(webSchemeBrief.pnConfigUrl)) {
      pnConfigUrl = webSchemeBrief.schemeUrl + "/pn.json";
    } else {
      pnConfigUrl = webSchemeBrief.pnConfigUrl;
    }
    String key = WebRequestUtils.urlMd5(webSchemeBrief.schemeUrl);
    WebSchemeModel schemeModel = schemeModels.get(key);
    if (schemeModel == null || schemeModel.updateTimestamp < webSchemeBrief.updateTimestamp || !pnConfigUrl.equals(schemeModel.pnConfigUrl)) {
      URL url = new URL(pnConfigUrl);
      InputStream inputStream = url.openStream();
      String configs = PrefetchUtils.readStream(inputStream);
      schemeModel = new WebSchemeModel(webSchemeBrief.schemeUrl, configs, pnConfigUrl, webSchemeBrief.updateTimestamp);
      schemeModels.put(key, schemeModel);
      mNeedUpdateStorage = true;
      Logger.log("saveHornConfig: " + schemeModel.configs);
    }
  }

  /**
   * Stores each model as a Gson JSON string inside a JSON array under WEB_HORN_CONFIG, the format
   * loadFromStorage reads back.
   */
  private void saveToStorage(Gson gson) {
    JSONArray array = new JSONArray();
    for (String key : schemeModels.keySet()) {
      WebSchemeModel schemeModel = schemeModels.get(key);
      array.put(gson.toJson(schemeModel));
    }
    storage.saveString("WEB_HORN_CONFIG", array.toString());
  }

  /**
   * Rebuilds each key from the stored schemeUrl. An empty cache leaves the map empty, and a parse
   * error stops loading at the failing item while keeping the items already read.
   */
  private void loadFromStorage(Gson gson) {
    String cache = storage.getString("WEB_HORN_CONFIG");
    Logger.log("getCacheFromStorage: " + cache);
    if (TextUtils.isEmpty(cache)) return;
    try {
      JSONArray array = new JSONArray(cache);
      if (array.length() > 0) {
        for (int i = 0; i < array.length(); i++) {
          String item = array.getString(i);
          WebSchemeModel schemeModel = gson.fromJson(item, WebSchemeModel.class);
          String key = WebRequestUtils.urlMd5(schemeModel.schemeUrl);
          schemeModels.put(key, schemeModel);
        }
      }
    } catch (JSONException e) {
      Logger.logError(e);
    }
  }

  public boolean isWebPrefetchEnabled() {
    return webPrefetchEnabled;
  }
}
