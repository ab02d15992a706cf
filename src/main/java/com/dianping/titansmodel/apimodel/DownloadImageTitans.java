/*
 * Copies image download settings out of a JSON object into public fields: the size limits,
 * quality, format, a type code and the image URL.
 */
package com.dianping.titansmodel.apimodel;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public final class DownloadImageTitans implements InitAPIModel {
    static {
        b.a("b722f3546e38239f49f21f28a268b541");
    }

    public int maxHeight;

    public int maxWidth;

    public int quality;

    public String imageFormat;

    public int type;

    public String imageUrl;

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        // A null object returns early and leaves every field at its prior value; a missing key
        // gives 0 or an empty string, not null.
        if (jsonObject == null) return;
        maxHeight = jsonObject.optInt("maxHeight");
        maxWidth = jsonObject.optInt("maxWidth");
        quality = jsonObject.optInt("quality");
        imageFormat = jsonObject.optString("imageFormat");
        type = jsonObject.optInt("type");
        imageUrl = jsonObject.optString("imageUrl");

    }
}
