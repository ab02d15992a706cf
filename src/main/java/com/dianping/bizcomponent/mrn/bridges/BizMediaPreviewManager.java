/*
 * Exposes a React Native bridge module whose previewMedia call opens the large media preview. The
 * items array from JavaScript is converted to JSON, each entry becomes a BizMixedMediaBean, and
 * the beans are stored in the MediaBatchVisionManager model under one fixed key after whatever was
 * stored there before is removed. The optional previewConfiguration map becomes a
 * LargePreviewConfigModel, and the preview is then opened with that same key and model. Because
 * the key is shared, only the latest call's items are kept.
 */
package com.dianping.bizcomponent.mrn.bridges;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.bizcomponent.picasso.manager.MediaBatchVisionManager;
import com.dianping.bizcomponent.picasso.model.MediaBatchVisonViewModel;
import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.bizcomponent.preview.utils.PreviewJumpUtil;
import com.dianping.bizcomponent.util.BizJsonUtil;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.paladin.b;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = "BizMediaPreviewManager")
public class BizMediaPreviewManager extends ReactContextBaseJavaModule {
    private final String MODULE_NAME = "BizMediaPreviewManager";
    /**
     * One key for every call: both the stored media map and the preview jump use it, so a new call
     * replaces the previous call's items.
     */
    private final String PREVIEW_BRIDGE_DEFAULT_KEY = "preview_bridge_default_key";

    static {
        b.a("ac9bc518023d4211b7d9b6cc728bf043");
    }

    public BizMediaPreviewManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 调用图片预览接口
     */
    @ReactMethod
    public void previewMedia(ReadableMap objMap, Promise promise) {
        try {
            // Rejects with E_INVALID_PARAMS when the map is null or items is missing or has no
            // entries; any exception thrown later, during parsing or the jump, rejects with
            // E_PREVIEW_FAILED.
            if (objMap == null || objMap.getArray("items") == null || objMap.getArray("items").size() < 1) {
                promise.reject("E_INVALID_PARAMS", "items is empty");
                return;
            }
            previewObjParse(getCurrentActivity(), objMap);
            // Resolves with null once the jump has been requested; no data is returned to
            // JavaScript.
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject("E_PREVIEW_FAILED", e);
        }
    }

    private void previewObjParse(Context context, ReadableMap objMap) {
        if (objMap == null) {
            return;
        }
        // The cast expects the bridge to deliver a ReadableNativeArray; any other implementation
        // throws ClassCastException, which previewMedia reports as E_PREVIEW_FAILED.
        ReadableNativeArray items = (ReadableNativeArray) objMap.getArray("items");
        if (items == null || items.size() < 1) {
            return;
        }

        JSONArray jsonArray = null;
        // If the text does not parse, objParseToModel is skipped, so the items stored by the
        // previous call stay under the key and the preview still opens.
        try {
            jsonArray = new JSONArray(items.toString());
            objParseToModel(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReadableMap previewConfig = objMap.getMap("previewConfiguration");
        LargePreviewConfigModel configModel = null;
        if (previewConfig != null) {
            try {
                // The config map is converted to a HashMap, serialized to JSON by BizJsonUtil and
                // reparsed as a JSONObject for PreviewJumpUtil; a parse error leaves configModel
                // null.
                configModel = PreviewJumpUtil.getPreiviewConfigModel(new JSONObject(BizJsonUtil.getInstance().toJson(previewConfig.toHashMap())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no configuration, or one that failed to parse, a default model is used so the jump
        // still happens.
        if (configModel == null) {
            configModel = new LargePreviewConfigModel();
        }
        // Clamps a negative index to zero, e.g. -1 becomes 0 while 3 stays 3; an index past the
        // item count is not checked here.
        int currentIndex = configModel.getCurrentIndex();
        configModel.setCurrentIndex(currentIndex < 0 ? 0 : currentIndex);
        PreviewJumpUtil.jumpToLargePreview(context, PREVIEW_BRIDGE_DEFAULT_KEY, configModel);
    }


    /**
     * 生成M映射表
     */
    private void objParseToModel(JSONArray array) {
        // 每次都先清除前一次保存的数据
        MediaBatchVisionManager.getInstance().removeModel(PREVIEW_BRIDGE_DEFAULT_KEY);
        MediaBatchVisonViewModel batchViewModel = MediaBatchVisionManager.getInstance().getOrCreateModel(PREVIEW_BRIDGE_DEFAULT_KEY);
        // Ensures an empty, insertion-ordered map whether or not the model already carries one, so
        // the beans keep the order of the items array.
        if (batchViewModel.videoBeanMap == null) {
            batchViewModel.videoBeanMap = new LinkedHashMap<>();
        } else {
            batchViewModel.videoBeanMap.clear();
        }

        int count = array.length();
        for (int i = 0; i < count; i++) {
            // Entries that are not JSON objects are skipped.
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            // A non-empty identifier is also copied to itemIdentifier before the bean is built.
            if (!TextUtils.isEmpty(jsonObject.optString("identifier"))) {
                try {
                    jsonObject.put("itemIdentifier", jsonObject.optString("identifier"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            BizMixedMediaBean bean = PreviewJumpUtil.objToGCMixedBean(jsonObject);
            // Beans with an empty sub-identity are dropped; a duplicate key replaces the earlier
            // bean but keeps its first position in the LinkedHashMap.
            String key = PreviewJumpUtil.getSubIdentity(bean);
            if (!TextUtils.isEmpty(key)) {
                synchronized (batchViewModel.videoBeanMap) {
                    batchViewModel.videoBeanMap.put(key, bean);
                }
            }
        }


    }
}
