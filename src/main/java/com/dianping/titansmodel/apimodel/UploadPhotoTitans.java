/*
 * Reads the localIds value from a JSON object as one string, which is empty when the key is
 * missing; a null object changes nothing.
 */
package com.dianping.titansmodel.apimodel;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public final class UploadPhotoTitans implements InitAPIModel {
    static {
        b.a("93f77e1f32acb652ea879ff5797dc892");
    }

    public String localIds;

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (jsonObject == null) return;
        localIds = jsonObject.optString("localIds");
    }
}
