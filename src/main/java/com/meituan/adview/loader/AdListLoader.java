/*
 * Loads adverts in the background and delivers them to a LoadCallback. doInBackground fetches
 * through AdvertFetcher, keeps adverts that are inside their time window and whose package is not
 * installed, and then keeps only those with a cached image file. onPostExecute passes network
 * results straight through. For cached results it removes adverts already shown for this category,
 * city and optional user, and it reports onEmpty when all of them were shown. Failures go to the
 * error listener and end as onEmpty.
 */
package com.meituan.adview.loader;

import android.content.Context;
import android.support.v4.content.MTAdAsyncTask;
import android.text.TextUtils;

import com.meituan.adview.AdvertCache;
import com.meituan.adview.AdvertFetcher;
import com.meituan.adview.AdvertUtils;
import com.meituan.adview.ImageCache;
import com.meituan.adview.bean.Advert;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdListLoader extends MTAdAsyncTask {
    private Context context;
    private String cityId;
    private String category;
    private AdvertFetcher fetcher;

    private ImageCache imageCache;
    /**
     * When true, the shown-advert lookup is scoped to the current user id; otherwise uid stays
     * null.
     */
    private boolean useUid;

    /**
     * Passed to fetchAdverts as forceNetwork, which bypasses the advert cache.
     */
    private boolean forceRefresh;

    private LoadCallback<List<Advert>> callback;
    private ErrorListener2 errorListener;

    static {
        com.meituan.android.paladin.b.a("0f95f691dcad7816bec41d22c9ef724e");
    }

    /**
     * params must be a String[] at run time; otherwise the cast throws before loadAdverts reaches
     * its try block.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadAdverts((java.lang.String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverAdverts((List<Advert>) result);
    }

    /**
     * args must hold at least 14 strings in fetchAdverts' parameter order, cityid first and
     * useJungleCate last. Fewer throws ArrayIndexOutOfBoundsException, which the catch passes to
     * the error listener before returning null.
     */
    protected List<Advert> loadAdverts(String...args) {
        List<Advert> adverts = null;
        try {
            adverts = fetcher.fetchAdverts(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10], args[11], args[12], args[13], forceRefresh);

            if (adverts != null) {
                // filter adverts.
                adverts = filterAdverts(adverts);
            }

            if (adverts != null) {
                Iterator<Advert> iterator = adverts.iterator();
                while (iterator.hasNext()) {
                    Advert advert = iterator.next();
                    File image = null;
                    String imgUrl = advert.getImgUrl();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // The image cache is looked up with the .webp form: "a/b.png" becomes
                        // "a/b.png.webp", while "a/b.webp" stays unchanged.
                        if (!imgUrl.endsWith(".webp")) {
                            imgUrl = imgUrl + ".webp";
                        }
                        image = imageCache.getImageFile(imgUrl);
                    }
                    // Removal acts on the new list from filterAdverts; an advert with an empty
                    // imgUrl also ends up removed, because image stays null.
                    if (image != null) {
                        advert.setImage(image);
                    } else {
                        // image not exists. delete advert.
                        iterator.remove();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            if (errorListener != null) {
                errorListener.onError(e);
            }
            return null;
        }

        return adverts;
    }

    /**
     * fromNetwork is read from the fetcher after this task's fetch, so it tells whether result
     * came from the network or the cache.
     */
    protected void deliverAdverts(List<Advert> result) {
        super.onPostExecute(result);

        if (callback != null) {
            if (result != null && !result.isEmpty()) {
                if (fetcher.isFromNetwork()) {
                    // 新获取到广告，显示。
                    callback.onLoaded(result);
                } else {
                    // 显示缓存的广告，需判断是否已经全部展示过。
                    String uid = null;
                    if (useUid) {
                        uid = AdvertUtils.getUserId();
                    }
                    List<Long> watchedAdverts = AdvertCache.getInstance(context).getShownAdvertIds(category, cityId, uid);
                    List<Long> fetchedAdverts = AdvertUtils.getAdvertIds(result);
                    boolean watchedAll = false;
                    // Example: fetched ids [1,2,3] with shown ids [2,5] deliver [1,3], while
                    // fetched [2] with shown [2,5] counts as all watched and reports onEmpty. If
                    // either id list is null, nothing is filtered.
                    if (watchedAdverts != null && fetchedAdverts != null) {
                        watchedAll = watchedAdverts.containsAll(fetchedAdverts);

                        // 过滤已展示过的广告
                        Iterator<Advert> iterator = result.iterator();
                        while (iterator.hasNext()) {
                            Advert advert = iterator.next();
                            if (AdvertUtils.containsId(advert.getId(), watchedAdverts)) {
                                iterator.remove();
                            }
                        }
                    }
                    if (!watchedAll) {
                        callback.onLoaded(result);
                    } else {
                        callback.onEmpty();
                    }
                }
            } else {
                callback.onEmpty();
            }
        }
    }

    /**
     * Returns a new list that skips null entries, type 9 or 10 adverts whose pkg is non-empty and
     * installed, and adverts outside their start and end times. Example: start 1000 and end 2000
     * keeps the advert at time 2000 and drops it at 2001.
     */
    private List<Advert> filterAdverts(List<Advert> adverts) {
        List<Advert> result = new ArrayList<>();
        for (Advert advert : adverts) {
            boolean filter = false;
            if (advert != null) {

                int type = advert.getType();
                if (type == 9 || type == 10) {
                    Map<String, String> content = advert.getContent();
                    String pkg = "";
                    if (content != null && !content.isEmpty()) {
                        if (content.containsKey("pkg")) {
                            pkg = content.get("pkg");
                        }
                    }
                    if (!TextUtils.isEmpty(pkg) && AdvertUtils.isPackageInstalled(context, pkg)) {
                        filter = true;
                    }
                }

                if (!filter) {
                    long ts = System.currentTimeMillis();
                    if (ts >= advert.getStartTime() && ts <= advert.getEndTime()) {
                        result.add(advert);
                    }
                }
            }
        }
        return result;
    }
}
