/*
 * Process-wide registry of MediaBatchVisonViewModel objects keyed by a URL string, each holding
 * video beans keyed by video id. putVideoBean and getVideoBean both go through getOrCreateModel,
 * so even a lookup registers an empty model for an unseen URL. Model creation runs under the
 * manager's lock, and each bean map is locked on itself while it is read or written.
 */
package com.dianping.bizcomponent.picasso.manager;

import android.text.TextUtils;

import com.dianping.bizcomponent.picasso.model.MediaBatchVisonViewModel;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MediaBatchVisionManager {

    private MediaBatchVisionManager() {

    }

    /**
     * The holder class is loaded on the first getInstance call, which builds the single instance
     * lazily without explicit locking.
     */
    private static class SingletonHolder {

        private static final MediaBatchVisionManager INSTANCE = new MediaBatchVisionManager();
    }

    public static MediaBatchVisionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static {
        b.a("7a6e1124f4e244d51022d78ac413e3dd");
    }

    private LinkedHashMap<String, MediaBatchVisonViewModel> models = new LinkedHashMap<>();

    /**
     * Returns null for a null or empty URL. Otherwise it returns the stored model, creating and
     * storing a new empty one on first use.
     */
    public synchronized MediaBatchVisonViewModel getOrCreateModel(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        MediaBatchVisonViewModel media;
        if (models.containsKey(urlString)) {
            media = models.get(urlString);

        } else {
            media = new MediaBatchVisonViewModel();
            putModel(urlString, media);
        }
        return media;
    }

    public void putModel(String urlString, MediaBatchVisonViewModel model) {
        if (TextUtils.isEmpty(urlString)) {
            return;
        }
        models.put(urlString, model);
    }


    public void removeModel(String urlstr) {
        if (TextUtils.isEmpty(urlstr) || !models.containsKey(urlstr)) {
            return;
        }
        models.remove(urlstr);
    }

    public BizMixedMediaBean getVideoBean(String urlString, String videoId) {
        MediaBatchVisonViewModel media = getOrCreateModel(
                urlString);
        // Returns null when the model has no bean map yet, the id is empty, or no bean is stored
        // under the id.
        if (null != media && null != media.videoBeanMap && !TextUtils.isEmpty(videoId)) {
            HashMap<String, BizMixedMediaBean> videoBeans = media.videoBeanMap;
            synchronized (videoBeans) {
                if (videoBeans.containsKey(videoId)) {
                    return videoBeans.get(videoId);
                }
            }
        }
        return null;
    }

    public void putVideoBean(String urlString, String videoId, BizMixedMediaBean videoBean) {
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(videoId)) {
            return;
        }
        MediaBatchVisonViewModel media = getOrCreateModel(
                urlString);
        // Checks for and creates the bean map under the model's lock, so the map is installed once
        // per model.
        synchronized (media) {
            if (media.videoBeanMap == null) {
                media.videoBeanMap = new LinkedHashMap<>();
            }
        }
        synchronized (media.videoBeanMap) {
            media.videoBeanMap.put(videoId, videoBean);
        }
    }
}
