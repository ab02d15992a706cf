/*
 * Turns the media beans stored in a MediaBatchVisonViewModel into preview data and locates one
 * bean's position among them. Each bean is identified by its id, or else by its url, or its
 * thumbnail url when the url is empty, through getSubIdentity. Both scans copy the bean map while
 * holding its lock and then iterate the copy without the lock. The copy is shallow, so changes
 * made to beans during a scan reach the beans stored in the manager.
 */
package com.dianping.bizcomponent.picasso.utils;

import android.text.TextUtils;

import com.dianping.bizcomponent.picasso.manager.PicassoBatchPreviewManager;
import com.dianping.bizcomponent.picasso.model.MediaBatchVisonViewModel;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PicassoMediaUtils {

    static {
        b.a("4f599d9aacc585fd87774fc599f3e0da");
    }

    /**
     * For example, ("a.jpg", "42") returns "42", ("a.jpg", "") returns "a.jpg", and two empty
     * values return "".
     */
    public static final String getSubIdentity(String url, String viewIdentity) {
        if(!TextUtils.isEmpty(viewIdentity)) {
            return viewIdentity;
        } else if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            return "";
        }
    }

    public static final HashMap<String, Object> getPreviewModel(MediaBatchVisonViewModel viewModel, String videoSubIdentity) {

        if(viewModel == null || viewModel.videoBeanMap == null) {
            return null;
        }

        HashMap<String, Object> model = new HashMap<>();

        // With no identity to look for, the returned index stays 0.
        boolean needCompare = !TextUtils.isEmpty(videoSubIdentity);
        
        int index = 0;

        boolean hasFind = false;

        int tmpIndex = 0;

        LinkedHashMap<String, BizMixedMediaBean> beanCache = null;

        synchronized (viewModel.videoBeanMap) {
            // The cast holds because putMediaBean creates the map as a LinkedHashMap, which keeps
            // insertion order for the list.
            beanCache = (LinkedHashMap<String, BizMixedMediaBean>) viewModel.videoBeanMap.clone();
        }
        ArrayList<BizMixedMediaBean> list = new ArrayList<>();


        if(null != beanCache) {
            Set<Map.Entry<String, BizMixedMediaBean>> entries = beanCache.entrySet();

            Iterator<Map.Entry<String, BizMixedMediaBean>> iterator = entries.iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, BizMixedMediaBean> tmp = iterator.next();
                BizMixedMediaBean bean = tmp.getValue();

                // Only the first matching bean sets the index, because hasFind stops further
                // comparisons.
                if(needCompare && !hasFind) {
                    // For example, with beans [id "", url "a.jpg"] and [id "v2"], searching "v2"
                    // gives index 1 and searching "a.jpg" gives 0.
                    String url = TextUtils.isEmpty(bean.getUrl()) ? bean.getThumbnailUrl() : bean.getUrl();
                    String identity = getSubIdentity(url, bean.getId());
                    if(identity.equals(videoSubIdentity)) {
                        // find it
                        hasFind = true;
                        index = tmpIndex;
                    }
                }

                // Counts every bean, so the index is the position in the full returned list.
                tmpIndex++;

                if(bean.getType() == BizMixedMediaType.FAKE_VIDEO) {
                    // This changes the shared bean itself, so the stored entry also stays VIDEO
                    // afterwards.
                    bean.setType(BizMixedMediaType.VIDEO);
                }

                list.add(bean);
            }

            // Callers read the beans under "list" and the start position under "index", which is
            // stored as a boxed Integer.
            model.put("list", list);
            model.put("index", index);
            return model;
        }
        return null;
    }

    public static final int getCurrentIndex(String tag, String url) {
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(url)) {
            // Here tag is the manager key. An unknown tag gets a new empty model, which yields 0.
            MediaBatchVisonViewModel viewModel = PicassoBatchPreviewManager.getInstance().getBatchVisionViewModel(tag);
            return getCurrentIndex(viewModel, url);
        }

        return 0;
    }

    public static final int getCurrentIndex(MediaBatchVisonViewModel viewModel, String url) {
        if(viewModel == null) {
            // Every failure case returns 0, the same value as a match on the first bean.
            return 0;
        }

        if(TextUtils.isEmpty(url)) {
            return 0;
        }

        if(viewModel.videoBeanMap == null) {
            return 0;
        }

        LinkedHashMap<String, BizMixedMediaBean> map = null;

        synchronized (viewModel.videoBeanMap) {
            // The map is copied under its lock so the scan below runs without holding it.
            map = (LinkedHashMap<String, BizMixedMediaBean>) viewModel.videoBeanMap.clone();
        }

        if(map != null) {
            Set<Map.Entry<String, BizMixedMediaBean>> entries = map.entrySet();
            Iterator<Map.Entry<String, BizMixedMediaBean>> iterator = entries.iterator();
            int index = 0;
            while(iterator.hasNext()) {
                Map.Entry<String, BizMixedMediaBean> entry = iterator.next();
                BizMixedMediaBean bean = entry.getValue();
                String curUrl = TextUtils.isEmpty(bean.getUrl()) ? bean.getThumbnailUrl() : bean.getUrl();
                String identity = getSubIdentity(curUrl, bean.getId());
                // The url argument must have the form getSubIdentity produces, which is the bean's
                // id whenever it has one.
                if(identity.equals(url)) {
                    // found
                    return index;
                }
                index ++;
            }

            return 0;
        }

        return 0;
    }
}
