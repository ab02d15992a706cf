/*
 * Builds preview data from JSON and opens the large photo preview screen. objToGCMixedBean and
 * getBeanType turn a JSON media item into a BizMixedMediaBean. getPreiviewConfigModel deserializes
 * page settings into a LargePreviewConfigModel, and jumpToLargePreview sends that model with a
 * group key in an intent. getSubIdentity derives a string key from a bean's URLs or id.
 */
package com.dianping.bizcomponent.preview.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.bizcomponent.picasso.utils.MediaBatchUtils;
import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.bizcomponent.util.BizJsonUtil;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewJumpUtil {
    static {
        b.a("a1cb8ad9d9a0212b4bec8d6d7dabf379");
    }

    public static String getPackgeName(Context context){
        return context.getPackageName();
    }

    public static BizMixedMediaBean objToGCMixedBean(JSONObject jsonObject){
        if (jsonObject == null){
            return null;
        }
        BizMixedMediaBean bean = new BizMixedMediaBean();

        // Missing keys read as 0 or an empty string, so an item with no type becomes IMAGE. The
        // same thumbnailURL fills both the preview image and the thumbnail.
        bean.setType(getBeanType(jsonObject.optInt("type")));
        bean.setUrl(jsonObject.optString("URL"));
        bean.setPreviewImg(jsonObject.optString("thumbnailURL"));
        bean.setThumbnailUrl(jsonObject.optString("thumbnailURL"));
        bean.setId(jsonObject.optString("itemIdentifier"));
        bean.setExtraInfo(jsonObject.optString("itemExtraInfo"));

        return bean;
    }

    public static BizMixedMediaType getBeanType(int typeInt){
        BizMixedMediaType type;
        // 0 maps to IMAGE, 1 to VIDEO, and any other value, e.g. 2 or -1, to FAKE_VIDEO.
        switch (typeInt){
            case 0:
                type = BizMixedMediaType.IMAGE;
                break;
            case 1:
                type = BizMixedMediaType.VIDEO;
                break;
            default:
                type = BizMixedMediaType.FAKE_VIDEO;
                break;
        }
        return type;
    }

    public static LargePreviewConfigModel getPreiviewConfigModel(JSONObject jsonObject){
        if (jsonObject == null){
            return null;
        }
        LargePreviewConfigModel configModel = null;
        try {
            // A nested extraInfo object is replaced by its string form before deserializing, so
            // the model receives it as text; this changes the caller's JSON object too.
            if (jsonObject.opt("extraInfo") != null &&  jsonObject.opt("extraInfo") instanceof JSONObject){
                jsonObject.put("extraInfo", jsonObject.optJSONObject("extraInfo").toString());
            }
            configModel= BizJsonUtil.getInstance().fromJson(jsonObject.toString(), LargePreviewConfigModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return configModel;
    }

    public static String getSubIdentity(BizMixedMediaBean model){
        if (model == null){
            return "";
        }
        // The URL is chosen over the thumbnail when it is non-empty; that choice and the id are
        // then passed to MediaBatchUtils.firstNonEmpty.
        return MediaBatchUtils.firstNonEmpty(TextUtils.isEmpty(model.getUrl())?model.getThumbnailUrl():model.getUrl(), model.getId());
    }

    public static void jumpToLargePreview(Context context, String groupMainKey, LargePreviewConfigModel previewConfigModel){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bizcomponent://photopreview"));
        intent.setPackage(PreviewJumpUtil.getPackgeName(context));
        intent.putExtra("groupMainKey", groupMainKey);

        if (previewConfigModel != null){
            // The header and footer flags are set true when the matching module key is empty, and
            // they are written into the caller's model before it is attached.
            previewConfigModel.setNeedHeaderView(TextUtils.isEmpty(previewConfigModel.getHeaderModuleKey()));
            previewConfigModel.setNeedFooterView(TextUtils.isEmpty(previewConfigModel.getFooterModuleKey()));
            intent.putExtra("previewPageConfigKey", previewConfigModel);
        }

        context.startActivity(intent);
    }
}
