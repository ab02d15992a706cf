/*
 * Decides when to fetch the open-screen ad and guide configurations, caches them with their
 * pictures, and reports which one the home screen may show. loadData judges the in-memory entries
 * with needLoad and throttles each request kind through a last-load time kept in
 * SharedPreferences. It then sends one mapi GET whose resource-id list ("[3]", "[2]" or "[2,3]")
 * the callbacks read back from the request URL. Responses are split by subType, their pictures
 * downloaded asynchronously with OkHttp into the app cache directory, and each entry serialized
 * into preferences. hasAdAndGuide reloads those entries into the fields and asks getAdData and
 * getGuides whether one is in its time window, has a picture on disk and has not been marked seen.
 */
package com.dianping.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.model.OpenScreenAd;
import com.dianping.model.PicAd;
import com.dianping.model.ResourceAd;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Handles its own mapi requests, so every response it triggers arrives in onRequestFinish or
 * onRequestFailed.
 */
public class HomeAdvertisementControl implements FullRequestHandle<MApiRequest,MApiResponse> {

    private static final String SP_KEY_ADVERTISEMENT_CONFIG = "sp_key_advertisement_config";
    /**
     * Hold the showTime of the last ad and guide marked as seen; getAdData and getGuides hide an
     * entry whose showTime string equals the stored one.
     */
    private static final String KEY_AD_SHOW_TIME_STAMP = "key_advertisement_show_time_stamp";
    private static final String KEY_GUIDE_SHOW_TIME_STAMP = "key_guide_show_time_stamps";
    /**
     * 缓存广告数据，避免每次显示广告、引导页都需要重新网络查询
     */
    private static final String KEY_AD_CACHE_DATA = "key_cache_data_new";
    private static final String KEY_GUIDE_CACHE_DATA = "key_guide_cache_data_new";
    /**
     * 广告、引导页<p>
     * 广告、引导页最近载入时间，当最近配置时间<30min时，不再请求广告配置
     */
    private static final String KEY_ALL_LAST_LOAD_TIME = "key_all_last_load_time";
    /**
     * Throttle times for the ad-only and guide-only requests, checked and stamped independently of
     * the combined slot.
     */
    private static final String KEY_AD_LAST_LOAD_TIME = "key_ad_last_load_time";
    private static final String KEY_GUIDE_LAST_LOAD_TIME = "key_guide_last_load_time";
    /**
     * Minimum gap in milliseconds between two requests of the same kind: 30 * 60000 = 1,800,000.
     */
    private static final int LOAD_INTERVAL = 30 * 60000; // 30min
    /**
     * Resource-id lists sent as the query value and recovered from the URL in the callbacks;
     * cacheData's switch compares against these exact strings.
     */
    private static final String TYPE_AD = "[3]";
    private static final String TYPE_GUIDE = "[2]";
    private static final String TYPE_ALL = "[2,3]";
    /**
     * Slot selectors for lessThanInterval; AD_TYPE and GUIDE_TYPE also equal the subType codes
     * cacheData uses to tell an ad entry from a guide entry.
     */
    private static final int ALL_TYPE = 1;
    private static final int AD_TYPE = 128;
    private static final int GUIDE_TYPE = 256;
    private static final String UNIFY_AD_URL = "https://apie.dianping.com/merchant/ads/fetchdelivery.mp?resourceIdsJson=";
    private static HomeAdvertisementControl instance;
    /**
     * Filled only by checkAdvertisement from the preference cache; loadData judges staleness from
     * these, so both count as stale until hasAdAndGuide has run.
     */
    private OpenScreenAd advertisement;
    private OpenScreenAd guides;
    private OkHttpClient okHttpClient;
    private SharedPreferences sp;
    /**
     * Keeps only the latest request; the callbacks take the type from the request they receive,
     * not from this field.
     */
    private MApiRequest allRequest;

    static {
        b.a("49d4c1ba6fdd85115dd5902a9f705120");
    }

    private HomeAdvertisementControl() {
        sp = MerBaseApplication.instance().getSharedPreferences(SP_KEY_ADVERTISEMENT_CONFIG, Context.MODE_PRIVATE);
        okHttpClient = new OkHttpClient();
    }

    /**
     * Creates the shared instance on first use; after clear() the next call builds a new one,
     * reopening the preferences and creating a new OkHttpClient.
     */
    public static HomeAdvertisementControl getInstance() {
        if (instance == null) {
            instance = new HomeAdvertisementControl();
        }
        return instance;
    }

    /**
     * Marks the ad as seen by storing its showTime; passing null stores an empty string, which
     * clears the mark.
     */
    public void updateAdTimeStamp(OpenScreenAd ad) {
        if (sp != null) {
            String timeStamp = (ad != null)? String.valueOf(ad.showTime):"";
            sp.edit().putString(KEY_AD_SHOW_TIME_STAMP, timeStamp).apply();
        }
    }

    private String getLastShowTimeStamp(String key) {
        if (sp != null) {
            return sp.getString(key, "");
        }
        return "";
    }

    /**
     * Drops the fields and the singleton reference, while the preference data and saved images
     * remain for a new instance to reload through checkAdvertisement.
     */
    public void clear() {
        guides = null;
        advertisement = null;
        okHttpClient = null;
        instance = null;
    }

    public void updateGuideTimeStamp(OpenScreenAd ad) {
        if (sp != null) {
            String timeStamp = (ad != null)? String.valueOf(ad.showTime):"";
            sp.edit().putString(KEY_GUIDE_SHOW_TIME_STAMP, timeStamp).apply();
        }
    }

    /**
     * Reads the in-memory field, so the answer reflects what checkAdvertisement last loaded. The
     * ad qualifies only when it is in its time window, its first picture is already saved, and its
     * showTime differs from the stored seen mark; later pictures are not checked.
     */
    public OpenScreenAd getAdData() {
        OpenScreenAd advertisement = this.advertisement;
        if (advertisement != null && isValid(advertisement) && advertisement.pic != null) {
            if (advertisement.pic.length >= 1 && !TextUtils.isEmpty(advertisement.pic[0].picUrl)) {
                File file = findImageLocal(advertisement.pic[0].picUrl);
                if (file != null && file.exists()) {
                    if (TextUtils.equals(getLastShowTimeStamp(KEY_AD_SHOW_TIME_STAMP), getShowTimeStamp(advertisement))) {
                        return null;
                    }
                    return advertisement;
                }
            }
        }
        return null;
    }

    /**
     * These getters return 0 when nothing is stored, which lessThanInterval treats as long past.
     */
    private long getAdLastLoadTime() {
        if (sp != null) {
            return sp.getLong(KEY_AD_LAST_LOAD_TIME, 0L);
        }
        return 0L;
    }

    private long getGuideLastLoadTime() {
        if (sp != null) {
            return sp.getLong(KEY_GUIDE_LAST_LOAD_TIME, 0L);
        }
        return 0L;
    }

    private long getAllLastLoadTime() {
        if (sp != null) {
            return sp.getLong(KEY_ALL_LAST_LOAD_TIME, 0L);
        }
        return 0L;
    }

    private void updateAdLastLoadTime() {
        if (sp != null) {
            sp.edit().putLong(KEY_AD_LAST_LOAD_TIME, System.currentTimeMillis()).apply();
        }
    }

    private void updateGuideLastLoadTime() {
        if (sp != null) {
            sp.edit().putLong(KEY_GUIDE_LAST_LOAD_TIME, System.currentTimeMillis()).apply();
        }
    }

    private void updateAllLastLoadTime() {
        if (sp != null) {
            sp.edit().putLong(KEY_ALL_LAST_LOAD_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Unlike getAdData, a guide qualifies when any one of its pictures is on disk; null, blank or
     * unsaved pictures are skipped, and the view later drops the missing ones.
     */
    public OpenScreenAd getGuides() {
        OpenScreenAd temp = null;
        if (guides != null && guides.pic != null) {
            if (!isValid(guides)) {
                return null;
            }
            if (TextUtils.equals(getLastShowTimeStamp(KEY_GUIDE_SHOW_TIME_STAMP), getShowTimeStamp(guides))) { // 用户已查看该条数据
                return null;
            }
            boolean hasPicLoading = false;
            for (PicAd ad : guides.pic) {
                if (ad != null && !TextUtils.isEmpty(ad.picUrl)) {
                    File file = findImageLocal(ad.picUrl);
                    if (file != null && file.exists()) {
                        hasPicLoading = true;
                        break;
                    }
                }
            }
            if (hasPicLoading) {
                temp = guides;
            }
            return temp;
        }
        return null;
    }

    /**
     * True when the entry is absent, malformed or past its end. A parse failure stops at that
     * field and leaves the later ones at zero, and an end of 0 forces true. Example: begin 100,
     * end 200, showTime 150 stays false until the clock passes 200; showTime 250 with end 200 is
     * true at once.
     */
    private boolean needLoad(OpenScreenAd ad) {
        if (ad == null) {
            return true;
        }
        long begin = 0,end = 0,showTime = 0;
        long current = System.currentTimeMillis();
        try {
            begin = Long.valueOf(ad.beginTime);
            end = Long.valueOf(ad.endTime);
            showTime = Long.valueOf(ad.showTime);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        if (end <= 0 || end < begin || showTime > end) {
            return true;
        }
        return current > end;
    }

    private boolean needLoadAd() {
        return needLoad(advertisement);
    }

    private boolean needLoadGuide() {
        return needLoad(guides);
    }

    /**
     * Reloads both entries from preferences first, so the answer matches the last persisted
     * response; true if either slot has something showable.
     */
    public boolean hasAdAndGuide() {
        checkAdvertisement();
        OpenScreenAd ad = getAdData();
        OpenScreenAd guide = getGuides();
        return ad != null || guide != null;
    }

    /**
     * True only while now is at or past both showTime and beginTime and not past endTime. Any
     * parse failure leaves endTime at 0, because it is the last field parsed, so the entry is
     * invalid. Example: show 150, begin 100, end 200 is valid for now in 150..200.
     */
    private boolean isValid(OpenScreenAd ad) {
        if (ad == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        long showTimeStamp = 0;
        long beginTime = 0;
        long endTime = 0;
        try {
            showTimeStamp = Long.valueOf(ad.showTime);
            beginTime = Long.valueOf(ad.beginTime);
            endTime = Long.valueOf(ad.endTime);
        } catch (NumberFormatException e) {
            Log.e(getClass().getSimpleName(), "long parse failed");
        }
        return now >= showTimeStamp &&
                now >= beginTime &&
                now <= endTime;
    }

    private String getShowTimeStamp(OpenScreenAd ad) {
        return ad != null? String.valueOf(ad.showTime):"";
    }

    /**
     * loadAd, loadGuide and loadAll send at once without checking or stamping any throttle slot.
     */
    public void loadAd() {
        load(TYPE_AD);
    }

    public void loadGuide() {
        load(TYPE_GUIDE);
    }

    /**
     * Sends the combined list when both entries are stale, only the stale kind when one is, and
     * nothing when neither is. Each branch checks its own slot, so a combined request does not
     * delay a later single-kind one.
     */
    public void loadData() {
        boolean loadAd = needLoadAd();
        boolean loadGuide = needLoadGuide();
        if (loadAd && loadGuide) {
            if (lessThanInterval(ALL_TYPE)) {
                return;
            }
            // The slot is stamped before sending, so a failed or unanswered request still blocks
            // this kind for LOAD_INTERVAL.
            updateAllLastLoadTime();
            load(TYPE_ALL);
        } else if (!loadAd && loadGuide) {
            if (lessThanInterval(GUIDE_TYPE)) {
                return;
            }
            updateGuideLastLoadTime();
            loadGuide();
        } else if (loadAd) {
            if (lessThanInterval(AD_TYPE)) {
                return;
            }
            updateAdLastLoadTime();
            loadAd();
        }
    }

    /**
     * Example: stamped at 1,000,000 ms, now 2,000,000 gives a gap of 1,000,000 < 1,800,000, so the
     * request is throttled. A never-stamped slot or unknown type reads 0 and is not throttled.
     */
    private boolean lessThanInterval(int type) {
        long lastLoadTime = 0;
        long now = System.currentTimeMillis();
        switch (type) {
            case ALL_TYPE:
                lastLoadTime = getAllLastLoadTime();
                break;
            case GUIDE_TYPE:
                lastLoadTime = getGuideLastLoadTime();
                break;
            case AD_TYPE:
                lastLoadTime = getAdLastLoadTime();
                break;
            default:
                lastLoadTime = 0;
                break;
        }
        return now - lastLoadTime < LOAD_INTERVAL;
    }

    /**
     * Encodes the list so its brackets and comma survive in the query, e.g. "[2,3]" becomes
     * "%5B2%2C3%5D"; cache is disabled so each call reaches the network.
     */
    private void load(String type) {
        try {
            allRequest = BasicMApiRequest.mapiGet(UNIFY_AD_URL + URLEncoder.encode(type, "UTF-8"), CacheType.DISABLED,ResourceAd.DECODER);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        getMApiService().exec(allRequest, this);
    }

    public void loadAll() {
        load(TYPE_ALL);
    }

    /**
     * Replaces both fields from preferences; a missing or unreadable entry becomes null.
     */
    private void checkAdvertisement() {
        advertisement = getAdCacheData();
        guides = getGuideCacheData();
    }

    private void cacheAd(OpenScreenAd ad) {
        try {
            put(KEY_AD_CACHE_DATA, ad);
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    private void cacheGuide(OpenScreenAd ad) {
        try {
            put(KEY_GUIDE_CACHE_DATA, ad);
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Keeps the last entry of each subType and starts a download for every non-blank picture of
     * every entry with pictures, including entries of neither kind. Downloads run asynchronously,
     * so entries are cached before their images exist and stay hidden from the readers until the
     * files land.
     */
    private void cacheData(OpenScreenAd[] list, String type) {
        OpenScreenAd ad = null;
        OpenScreenAd guide = null;
        if (list != null && list.length > 0) {
            for (OpenScreenAd entity : list) {
                if (entity != null && entity.pic != null) {
                    if (entity.subType == AD_TYPE) {
                        ad = entity;
                    } else if (entity.subType  == GUIDE_TYPE){
                        guide = entity;
                    }
                    for (PicAd picAd : entity.pic) {
                        if (picAd != null && picAd.picUrl != null && !TextUtils.isEmpty(picAd.picUrl)) {
                            downloadImage(picAd.picUrl);
                        }
                    }
                }
            }
        }
        // Only requested kinds are overwritten, and a missing entry writes null, clearing that
        // slot. An unrecognized type caches nothing. Example: a "[3]" response without subType 128
        // clears the ad but keeps the guide.
        switch (type) {
            case TYPE_ALL:
                cacheAd(ad);
                cacheGuide(guide);
                break;
            case TYPE_AD:
                cacheAd(ad);
                break;
            case TYPE_GUIDE:
                cacheGuide(guide);
                break;
        }
    }

    /**
     * Any read or cast failure yields null, including the empty-string placeholder that put stores
     * for null.
     */
    private OpenScreenAd getGuideCacheData() {
        try {
            return (OpenScreenAd) get(KEY_GUIDE_CACHE_DATA);
        } catch (Exception e) {
            return null;
        }
    }

    private OpenScreenAd getAdCacheData() {

        try {
            return (OpenScreenAd) get(KEY_AD_CACHE_DATA);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * describe persist object data to SharedPreferences
     * @param key The name of the preference
     * @param object persist object data
     */
    private void put(String key, Object object) throws IOException{
        if (sp != null) {
            //create io
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // Null is written as an empty String; get returns it as a String, the OpenScreenAd
            // cast in the getters throws, and they yield null.
            oos.writeObject(object == null? "":object);
            //Base64 encode
            byte[] baos2string = baos.toByteArray();
            // Base64 turns the serialized bytes into a preference string; get decodes with the
            // same flags.
            String string = new String(Base64.encode(baos2string, Base64.DEFAULT));
            //close io
            baos.close();
            oos.close();
            //cache data
            sp.edit().putString(key, string).apply();
        }
    }
    /**
     * describe get persist data from SharedPreferences
     * @param key The name of the preference
     * @return Object persist data
     */
    private Object get(String key) throws IOException, ClassNotFoundException {
        String string = "";
        if (sp != null) {
            string = sp.getString(key, "");
        }
        // An absent key returns null without opening any stream.
        if (TextUtils.isEmpty(string)){
            return null;
        }else{
            //string to byte
            byte[] string2bytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(string2bytes);
            ObjectInputStream ois =
                    new ObjectInputStream(bais);
            Object obj = ois.readObject();
            //close io
            bais.close();
            ois.close();
            return obj;
        }
    }

    /**
     * Failures are ignored and never retried; a picture that did not arrive simply stays absent on
     * disk, which the readers treat as not ready.
     */
    private void downloadImage(final String url) {
        if (!TextUtils.isEmpty(url)) {
            Request request = new Request.Builder().url(url).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    // OkHttp runs this callback off the caller's thread, and closing the response
                    // in finally releases it whether or not saving succeeded.
                    try {
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            InputStream stream = null;
                            if (body != null) {
                                stream = body.byteStream();
                            }
                            saveImageLocal(url, stream);
                        }
                    } finally {
                        if (response != null) {
                            response.close();
                        }
                    }
                }
            });
        }
    }

    private void saveImageLocal(String url, InputStream inputStream) {
        if (inputStream != null && !TextUtils.isEmpty(url)) {
            File cacheDir = getCacheDir();
            if (cacheDir == null) {
                return;
            }
            // mkdir creates only the last path segment; if the directory cannot be made the image
            // is dropped.
            if (!cacheDir.exists()&& !cacheDir.mkdir()) {
                return;
            }
            File file = new File(cacheDir,getFileNameByUrl(url));
            // An existing file is kept, and the new body is discarded unread.
            if (file.exists()) {
                return;
            }
            // Written to a temporary file first and renamed once complete.
            File tmpFile;
            try {
                tmpFile = File.createTempFile("img", ".tmp", cacheDir);
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
                return;
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(tmpFile);
                byte[] b = new byte[1024];
                int count;
                while ((count = inputStream.read(b)) != -1) {
                    outputStream.write(b,0,count);
                }
                outputStream.flush();
                outputStream.close();
                // Nulling the stream tells the finally block it is already closed.
                outputStream = null;
                inputStream.close();
                // After a successful rename the temp file is gone; if copying or renaming fails,
                // the finally block deletes the leftover, so the final name only ever holds a
                // finished copy.
                tmpFile.renameTo(file);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e(getClass().getSimpleName(), "close failed");
                    }
                }
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        }
    }

    /**
     * Cuts the URL at its last '.' after the last '/' and URL-encodes the rest into a flat name, so
     * saving and lookup must share this mapping. Example: "h/a/b.png" becomes "h%2Fa%2Fb". URLs
     * differing only after that '.' share one file; a URL without one is used whole.
     */
    private String getFileNameByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                int dot = url.lastIndexOf(".");
                String fileName = dot > url.lastIndexOf("/") ? url.substring(0, dot) : url;
                return URLEncoder.encode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
            }
        }
        return "";
    }

    /**
     * Null when the application cannot supply the directory; callers then skip saving or lookup.
     */
    private File getCacheDir() {
        File cacheDir = null;
        try {
            cacheDir = MerBaseApplication.instance().getCacheDir();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        return cacheDir;
    }

    /**
     * Only maps the URL to its cache path; the file may not exist, so callers test exists()
     * themselves.
     */
    public File findImageLocal(String url) {
        File cacheDir = getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String fileName = getFileNameByUrl(url);
        return new File(cacheDir,fileName);
    }

    private MApiService getMApiService() {
        return (MApiService) DPApplication.instance().getService("mapi");
    }

    @Override
    public void onRequestStart(MApiRequest mApiRequest) {
    }

    /**
     * Decodes with the request's own decoder and takes the resource list from that request's URL,
     * so each response caches the slots it asked for. Results that are not a DPObject leave the
     * cache untouched.
     */
    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (mApiResponse != null && mApiResponse.result() instanceof DPObject) {
                DPObject obj = (DPObject)mApiResponse.result();
                try {
                    ResourceAd resourceAd = (ResourceAd) obj.decodeToObject(mApiRequest.decoder());
                    // Example: a URL ending in "=%5B3%5D" decodes to "[3]".
                    String type = URLDecoder.decode(mApiRequest.url().substring(mApiRequest.url().lastIndexOf("=") + 1),"UTF-8");
                    cacheData(resourceAd != null? resourceAd.openScreenAd:null, type);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "onRequestFinish: " + e.getMessage());
                }
            }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        updateAdTimeStamp(null); // 清除广告应显示时间戳，保证之前的广告在广告可以显示时显示
        // Overwrites the requested slots with null, so needLoad reports them stale once the
        // throttle slot expires. The guide's mark is kept when only the ad was requested.
        try {
            String type = URLDecoder.decode(mApiRequest.url().substring(mApiRequest.url().lastIndexOf("=") + 1),"UTF-8");
            if (!TYPE_AD.equals(type)) {
                updateGuideTimeStamp(null);
            }
            cacheData(null, type);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int i, int i1) {

    }
}
