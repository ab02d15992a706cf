/*
 * Finds media beans in a batch view model's insertion-ordered videoBeanMap by a derived key. A
 * bean's key is its ID when that is non-empty, otherwise its URL, otherwise its thumbnail URL,
 * built through firstNonEmpty. Both lookups copy the map under a lock on the map itself and then
 * iterate the copy. They report positions in insertion order and return 0 when nothing matches.
 */
package com.dianping.bizcomponent.picasso.utils;

import android.text.TextUtils;

import com.dianping.bizcomponent.picasso.manager.MediaBatchVisionManager;
import com.dianping.bizcomponent.picasso.model.MediaBatchVisonViewModel;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MediaBatchUtils {

    static {
        PaladinResources.register("4f599d9aacc585fd87774fc599f3e0da");
    }

    /**
     * 通过 videoKey 找到 index
     */
    public static final int indexOfVideoByKey(String batchKey, String videoKey) {
        // Empty keys give 0, which is also the result for a match at the first position.
        if (TextUtils.isEmpty(batchKey) || TextUtils.isEmpty(videoKey)) {
            return 0;
        }
        MediaBatchVisonViewModel viewMode = MediaBatchVisionManager.getInstance().getOrCreateModel(batchKey);
        return indexOfVideo(viewMode, videoKey);
    }

    /**
     * 通过 videoKey 找到 index
     */
    public static final int indexOfVideo(MediaBatchVisonViewModel viewMode, String videoKey) {
        int index = 0;
        LinkedHashMap<String, BizMixedMediaBean> videoBeanMap;
        if (viewMode == null || TextUtils.isEmpty(videoKey) || viewMode.videoBeanMap == null) {
            return index;
        }
        //防止多线程操作videoBeanMap时 出现问题。
        synchronized (viewMode.videoBeanMap) {
            // The clone is a shallow copy taken while holding the map's monitor, so the loop below
            // is not disturbed by writers that lock the same map; the beans stay shared with the
            // model.
            videoBeanMap = (LinkedHashMap<String, BizMixedMediaBean>) viewMode.videoBeanMap.clone();
        }
        if (videoBeanMap == null) {
            return index;
        }
        int position = 0;
        for (String key : videoBeanMap.keySet()) {
            BizMixedMediaBean mediaBean = videoBeanMap.get(key);
            // For example, a bean with an empty ID, an empty URL and thumbnail "t.jpg" gets the
            // key "t.jpg"; any non-empty ID wins over both URLs.
            String realBeanKey = firstNonEmpty(TextUtils.isEmpty(mediaBean.getUrl()) ? mediaBean.getThumbnailUrl() : mediaBean.getUrl(), mediaBean.getId());
            if (realBeanKey.equals(videoKey)) {
                index = position;
                break;
            }
            position++;
        }
        return index;
    }

    /**
     * Returns null when there is no model or map. Otherwise "list" holds every bean in insertion
     * order and "index" is the position of the first bean whose key equals videoKey, or 0 if none
     * does or videoKey is empty. With keys A, B, C and videoKey "B", index is 1.
     */
    public static final HashMap<String, Object> getMediaListWithIndex(MediaBatchVisonViewModel viewMode, String videoKey) {
        HashMap<String, Object> map = null;
        List<BizMixedMediaBean> listMediaBean = new ArrayList<>();
        LinkedHashMap<String, BizMixedMediaBean> videoBeanMap;
        if (viewMode == null || viewMode.videoBeanMap == null) {
            return map;
        }
        map = new HashMap<>();
        boolean needFind = !TextUtils.isEmpty(videoKey);
        boolean meetTarget = false;
        //防止多线程操作videoBeanMap时 出现问题。
        synchronized (viewMode.videoBeanMap) {
            videoBeanMap = (LinkedHashMap<String, BizMixedMediaBean>) viewMode.videoBeanMap.clone();
        }
        int position = 0;
        int targetIndex = 0;
        if (videoBeanMap != null) {
            for (String key : videoBeanMap.keySet()) {
                BizMixedMediaBean mediaBean = videoBeanMap.get(key);
                String realBeanKey = firstNonEmpty(TextUtils.isEmpty(mediaBean.getUrl()) ? mediaBean.getThumbnailUrl() : mediaBean.getUrl(), mediaBean.getId());
                // meetTarget keeps the first match, so a later duplicate key does not move the
                // index.
                if (needFind && !meetTarget && realBeanKey.equals(videoKey)) {
                    meetTarget = true;
                    targetIndex = position;
                }
                // This sets the type on the shared bean, so the model's own entry is also switched
                // from FAKE_VIDEO to VIDEO.
                if (mediaBean.getType() == BizMixedMediaType.FAKE_VIDEO) {
                    mediaBean.setType(BizMixedMediaType.VIDEO);
                }
                listMediaBean.add(mediaBean);
                position++;
            }
        } else {
            return null;
        }

        map.put("list", listMediaBean);
        map.put("index", targetIndex);
        return map;
    }

    /*
    arg1 是URL, arg2是 ID, 优先返回 arg2, 都为空时返回空字符串
     */
    public static final String firstNonEmpty(String arg1, String arg2) {
        if (!TextUtils.isEmpty(arg2)) {
            return arg2;
        }
        if (!TextUtils.isEmpty(arg1)) {
            return arg1;
        }
        return "";
    }
}
