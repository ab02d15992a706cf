/*
 * Fetches the ad configuration and advert lists over HTTP from baseUrl, reads the JSON "data"
 * payload with Gson and stores the results in an AdvertCache. loadConfig returns the cached config
 * while it is within the one-hour window and fetches otherwise. fetchAdverts builds a query URL
 * that also serves as the cache key, so calls with identical parameters share one cached list.
 * Cached adverts count as fresh only when a config is cached as well. The fromNetwork flag records
 * where the latest advert load came from, and loaders read it after fetchAdverts returns.
 */
package com.meituan.adview;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.meituan.adview.bean.AdConfig;
import com.meituan.adview.bean.Advert;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertFetcher {
    private String baseUrl;
    private HttpClient httpClient;
    private AdvertCache cache;

    /**
     * Set true by fetchAdvertsFromNetwork only when the response has a "data" key, and set false
     * by loadCachedAdverts; any other outcome keeps the previous value.
     */
    private boolean fromNetwork;

    static {
        com.meituan.android.paladin.b.a("70a287ae4929be7e4b8b3429b7290a3b");
    }

    /**
     * The URL is built before the cache check but is used only on a miss; a body without "data" or
     * with malformed JSON gives null rather than an exception.
     */
    public AdConfig loadConfig() throws Exception {
        String url = this.baseUrl + "/v3/configs";
        if (isConfigCacheValid()) {
            return this.getCachedConfig();
        }
        return this.fetchConfig(url);
    }

    /**
     * Returns null when the body lacks a "data" key or is not valid JSON, and only a parsed config
     * is saved to the cache; a Gson parse failure is not caught here and propagates to the caller.
     */
    protected AdConfig fetchConfig(String url) throws IOException {
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = this.httpClient.execute(httpGet);
        String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        AdConfig config = null;
        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.has("data")) {
                JSONObject jsonData = jsonResponse.getJSONObject("data");
                Gson gson = new Gson();
                Type type = new TypeToken<AdConfig>() {}.getType();
                config = gson.fromJson(jsonData.toString(), type);
                saveConfig(config);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return config;
    }

    /**
     * Needs both a cached config and a timestamp inside the window: cached at 1,000,000 with now
     * at 4,600,000 gives a difference of exactly 3,600,000, which is still valid, and one unit
     * later it is not.
     */
    protected boolean isConfigCacheValid() {
        long lastCacheTimestamp = cache.getConfigTimestamp();
        long currentTimestamp = Clock.now();
        AdConfig config = this.getCachedConfig();

        boolean valid = false;
        if (config != null) {
            // cached config stays valid for one hour
            valid = (currentTimestamp - lastCacheTimestamp) <= 3600000L;
        }
        return valid;
    }

    protected AdConfig getCachedConfig() {
        return cache.getConfig();
    }

    public void saveConfig(AdConfig config) {
        cache.saveConfig(config);
    }

    /**
     * Arguments are formatted into the query in parameter order, uuid is left out entirely when it
     * is null or empty, and a null argument becomes the text "null". The full URL is the cache
     * key, so changing any parameter misses the cache, and forceNetwork skips the cache check.
     */
    public List<Advert> fetchAdverts(String cityid, String category, String version, String isNew, String app, String clienttp, String uuid, String devid, String uid, String movieid, String partner, String apptype, String smId, String useJungleCate, boolean forceNetwork) throws IOException {
        String url;
        if (!TextUtils.isEmpty(uuid)) {
            url = String.format(this.baseUrl + "/v3/adverts?cityid=%s&category=%s&version=%s&new=%s&app=%s&clienttp=%s&uuid=%s&devid=%s&uid=%s&movieid=%s&partner=%s&apptype=%s&smId=%s&useJungleCate=%s",
                        cityid, category, version, isNew, app, clienttp, uuid, devid, uid, movieid, partner, apptype, smId, useJungleCate);
        } else {
            url = String.format(this.baseUrl + "/v3/adverts?cityid=%s&category=%s&version=%s&new=%s&app=%s&clienttp=%s&devid=%s&uid=%s&movieid=%s&partner=%s&apptype=%s&smId=%s&useJungleCate=%s",
                        cityid, category, version, isNew, app, clienttp, devid, uid, movieid, partner, apptype, smId, useJungleCate);

        }
        if (!forceNetwork && isAdvertCacheValid(url)) {
            return loadCachedAdverts(url);
        } else {
            return fetchAdvertsFromNetwork(url);
        }
    }

    public boolean isFromNetwork() {
        return fromNetwork;
    }

    /**
     * Each array element is parsed on its own, so one malformed advert is skipped instead of
     * failing the whole list, and adverts whose genContent fails are dropped too. If "data" is not
     * an array, or an element is not an object, the JSONException is caught and the list built so
     * far is returned, possibly empty, without being cached.
     */
    protected List<Advert> fetchAdvertsFromNetwork(String url) throws IOException {
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        List<Advert> adverts = null;
        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.has("data")) {
                adverts = new ArrayList<Advert>();
                JSONArray jsonData = jsonResponse.getJSONArray("data");
                Gson gson = new Gson();
                for (int i = 0, len = jsonData.length(); i < len; ++i) {
                    JSONObject jsonAdvert = jsonData.getJSONObject(i);
                    Type type = new TypeToken<Advert>() {}.getType();
                    Advert advert;
                    try {
                        advert = gson.fromJson(jsonAdvert.toString(), type);
                    } catch (JsonSyntaxException jse) {
                        jse.printStackTrace();
                        continue;
                    }
                    if (advert != null) {
                        if (advert.genContent(jsonAdvert)) {
                            adverts.add(advert);
                        }
                    }
                }

                // Called even when every element was dropped, so an empty list is handed to the
                // cache too.
                this.cacheAdverts(url, adverts);
                this.fromNetwork = true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return adverts;
    }

    /**
     * Clearing the flag makes AdListLoader apply its already-shown filtering to these adverts.
     */
    protected List<Advert> loadCachedAdverts(String url) {
        this.fromNetwork = false;
        return cache.getAdverts(url);
    }

    protected void cacheAdverts(String url, List<Advert> adverts) {
        cache.saveAdverts(url, adverts);
    }

    /**
     * Returns false whenever no config is cached, which forces a network fetch even if adverts for
     * this url are stored.
     */
    protected boolean isAdvertCacheValid(String url) {
        AdConfig config = cache.getConfig();
        if (config == null) {
            return false;
        }
        long lastCachedTimestamp = cache.getAdvertsTimestamp(url);
        long currentTimestamp = Clock.now();
        // cached adverts stay valid for half an hour
        return (currentTimestamp - lastCachedTimestamp) <= 1800000L;
    }
}
