/*
 * Opens the large preview for an inline list of media items. Each call removes and recreates one
 * fixed store key and refills it from "items" in array order. It then jumps to the preview with
 * that key and the requested start index. Because the key never changes, every call replaces the
 * items of the previous one.
 */
package com.dianping.voyager.picasso.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.bizcomponent.picasso.manager.MediaBatchVisionManager;
import com.dianping.bizcomponent.picasso.model.MediaBatchVisonViewModel;
import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.bizcomponent.preview.utils.PreviewJumpUtil;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.meituan.android.paladin.b;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens the large preview for a list of media items, stored under a single fixed key.
 */
@PCSBModule(name = "modulePhotoPreview", stringify = true)
public class PicassoMediasPreviewBridge {

    /**
     * Every call from this module shares this key, so a later preview overwrites the items stored
     * by an earlier one.
     */
    private final String PREVIEW_BRIDGE_DEFAULT_KEY = "preview_bridge_default_key";

    static {
        b.a("f06d15316bc0dc34f808642d9a99dc65");
    }

    public PicassoMediasPreviewBridge() {
    }

    @PCSBMethod
    public void previewPhotos(com.dianping.picassocontroller.vc.PCSHost picassoHost, JSONObject params,
            com.dianping.picassocontroller.bridge.PCSCallback callback) {
        previewObjParse(picassoHost.getContext(), params);
    }

    private void previewObjParse(Context context, JSONObject params) {
        if (params == null) {
            return;
        }
        JSONArray jsonArray = params.optJSONArray("items");
        // An absent or empty list returns before the store is touched, so items from the previous
        // call stay stored.
        if (jsonArray == null || jsonArray.length() < 1) {
            return;
        }

        // Items are stored before the jump, which receives only the key and the config.
        objParseToModel(jsonArray);

        // This module reads "index", while the batch module reads "currentIndex". A missing value
        // becomes 0 and negatives clamp to 0.
        int index = params.optInt("index");
        if (index < 0) {
            index = 0;
        }

        LargePreviewConfigModel configModel = PreviewJumpUtil.getPreiviewConfigModel(params.optJSONObject("photoPreviewConfiguration"));
        if (configModel == null) {
            configModel = new LargePreviewConfigModel();
        }
        configModel.setCurrentIndex(index);
        PreviewJumpUtil.jumpToLargePreview(context, PREVIEW_BRIDGE_DEFAULT_KEY, configModel);
    }

    private void objParseToModel(JSONArray jsonArray) {
        MediaBatchVisionManager.getInstance().removeModel(PREVIEW_BRIDGE_DEFAULT_KEY);
        MediaBatchVisonViewModel model = MediaBatchVisionManager.getInstance().getOrCreateModel(PREVIEW_BRIDGE_DEFAULT_KEY);
        if (model.videoBeanMap == null) {
            model.videoBeanMap = new LinkedHashMap<>();
        } else {
            // The model may still hold a map, so it is cleared to leave no earlier items behind.
            model.videoBeanMap.clear();
        }
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            BizMixedMediaBean mediaBean = PreviewJumpUtil.objToGCMixedBean(jsonObject);
            // Items with no identity are dropped, and a repeated identity overwrites the earlier
            // entry. Three items whose second lacks an identity yield two map entries.
            String identity = PreviewJumpUtil.getSubIdentity(mediaBean);
            if (!TextUtils.isEmpty(identity)) {
                synchronized (model.videoBeanMap) {
                    model.videoBeanMap.put(identity, mediaBean);
                }
            }
        }
    }
}
