/*
 * Bridges page-script calls to a shared media store held by the MediaBatchVisionManager singleton.
 * registerItems converts the "items" array into media beans and stores them. With a group name,
 * they go into an ordered map under that group. Without one, each bean is stored under its own
 * sub-identity. clearCache removes a group, and previewItems opens the large preview with a group
 * key and start index, passing no items. Registration and clearing resolve the group through
 * getGroupName, while previewItems reads only "identifier".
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
 * Registers media items by group and opens the large preview for a group.
 */
@PCSBModule(name = "moduleMediaView", stringify = true)
public class PicassoBatchVisionPreviewBridge {
    static {
        b.a("c7894273af414d824e39c2074c42b50c");
    }

    @PCSBMethod
    public void registerItems(com.dianping.picassocontroller.vc.PCSHost picassoHost, JSONObject params,
            com.dianping.picassocontroller.bridge.PCSCallback callback) {
        objParseToModel(params);
    }

    @PCSBMethod
    public void previewItems(com.dianping.picassocontroller.vc.PCSHost picassoHost, JSONObject params,
            com.dianping.picassocontroller.bridge.PCSCallback callback) {
        previewObjParse(picassoHost.getContext(), params);
    }

    @PCSBMethod
    public void clearCache(com.dianping.picassocontroller.vc.PCSHost picassoHost, JSONObject params,
            com.dianping.picassocontroller.bridge.PCSCallback callback) {
        if (params == null) {
            return;
        }
        // The key is resolved the same way as in registration, so clearing with the same params
        // removes exactly the group that registerItems filled.
        String groupName = getGroupName(params);
        if (TextUtils.isEmpty(groupName)) {
            return;
        }
        MediaBatchVisionManager.getInstance().removeModel(groupName);
    }

    private void objParseToModel(JSONObject params) {
        if (params == null) {
            return;
        }
        String groupName = getGroupName(params);
        JSONArray jsonArray = params.optJSONArray("items");
        if (jsonArray == null) {
            return;
        }
        if (TextUtils.isEmpty(groupName)) {
            // Without a group each item is stored under its own identity
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Entries that are not objects, or that fail to convert into a bean, are skipped.
                BizMixedMediaBean mediaBean = PreviewJumpUtil.objToGCMixedBean(jsonObject);
                if (jsonObject == null || mediaBean == null) {
                    continue;
                }
                String subIdentity = PreviewJumpUtil.getSubIdentity(mediaBean);
                if (!TextUtils.isEmpty(subIdentity)) {
                    // The same sub-identity is passed for both keys, and items that have none are
                    // dropped.
                    MediaBatchVisionManager.getInstance().putVideoBean(subIdentity, subIdentity, mediaBean);
                }
            }
        } else {
            // Removing the group first makes each registration replace it rather than merge into
            // it: registering [a, b] and then [c] leaves only c.
            MediaBatchVisionManager.getInstance().removeModel(groupName);
            MediaBatchVisonViewModel model = MediaBatchVisionManager.getInstance().getOrCreateModel(groupName);
            // The model returned here may not have a map yet, so one is created on demand; a
            // LinkedHashMap keeps the array order.
            if (model.videoBeanMap == null) {
                model.videoBeanMap = new LinkedHashMap<>();
            }
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                BizMixedMediaBean mediaBean = PreviewJumpUtil.objToGCMixedBean(jsonObject);
                // An explicit "itemIdentifier" wins, and otherwise the key is derived from the
                // bean. A repeated key overwrites the earlier value but keeps its first position
                // in the map.
                String identity = jsonObject.optString("itemIdentifier");
                if (TextUtils.isEmpty(identity)) {
                    identity = PreviewJumpUtil.getSubIdentity(mediaBean);
                }
                if (!TextUtils.isEmpty(identity)) {
                    // Writes lock on the map object itself, the same lock the photo-preview module
                    // uses.
                    synchronized (model.videoBeanMap) {
                        model.videoBeanMap.put(identity, mediaBean);
                    }
                }
            }
        }
    }

    /**
     * Returns "groupName" when it is non-empty, otherwise "identifier". For example,
     * {"identifier":"g1","groupName":"g2"} gives "g2", and {"identifier":"g1"} gives "g1". Since
     * optString yields "" for absent keys, the result is null only when params is null.
     */
    private String getGroupName(JSONObject params) {
        if (params == null) {
            return null;
        }
        String groupName = params.optString("identifier");
        String s = params.optString("groupName");
        if (TextUtils.isEmpty(s)) {
            return groupName;
        } else {
            return s;
        }
    }

    private void previewObjParse(Context context, JSONObject params) {
        if (params == null) {
            return;
        }
        // Only "identifier" is read here, so a group registered under "groupName" must be
        // previewed with that same value in "identifier".
        String groupName = params.optString("identifier");
        if (TextUtils.isEmpty(groupName)) {
            return;
        }
        // A missing "currentIndex" becomes 0 and negatives clamp to 0. No upper bound is checked
        // here.
        int index = params.optInt("currentIndex");
        if (index < 0) {
            index = 0;
        }
        LargePreviewConfigModel configModel = PreviewJumpUtil.getPreiviewConfigModel(params.optJSONObject("photoPreviewConfiguration"));
        // A missing or unparsable configuration falls back to a default config model, so the index
        // can always be set.
        if (configModel == null) {
            configModel = new LargePreviewConfigModel();
        }
        configModel.setCurrentIndex(index);
        PreviewJumpUtil.jumpToLargePreview(context, groupName, configModel);
    }
}
