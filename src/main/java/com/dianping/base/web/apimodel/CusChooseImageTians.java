/*
 * Holds the parameters of an image-picking bridge call, filled from a JSON object by
 * initParamWithJSON, which the JSON-taking constructor calls; the no-argument constructor leaves
 * every field at its Java default. Missing keys become 0, false or an empty string through the opt
 * getters, while a missing options object stays null.
 */
package com.dianping.base.web.apimodel;

import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.apimodel.InitAPIModel;
import com.meituan.android.paladin.b;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusChooseImageTians implements InitAPIModel {

    //扩展jsb参数
    public JSONObject options;
    public int count;
    public String selectedPhotos;
    public TTResult apiReturn;
    public String[] filter;
    public int width;
    public int maxWidth;
    public int height;
    public int maxHeight;
    public int quality;
    public String type;
    public boolean ensureUpright;
    //返回格式，为base64时返回base64字符串，否则返回图片localId
    public String returnType;

    static {
        b.a("5d81af114842b6117e3e6119241d3bfd");
    }

    @Override
    public void initParamWithJSON(JSONObject json) {
        if (json == null)
            return;

        this.count = json.optInt("count");
        this.selectedPhotos = json.optString("selectedPhotos");
        this.type = json.optString("type");
        this.ensureUpright = json.optBoolean("ensureUpright");
        this.quality = json.optInt("quality");
        this.maxHeight = json.optInt("maxHeight");
        this.height = json.optInt("height");
        this.maxWidth = json.optInt("maxWidth");
        this.width = json.optInt("width");
        this.returnType = json.optString("returnType");
        JSONArray optArr = json.optJSONArray("filter");
        // A missing or non-array filter gives an empty array rather than null, so callers can read
        // filter.length safely; with ["jpg","png"] the loop copies both entries as strings.
        this.filter = new String[optArr == null ? 0 : optArr.length()];
        for (int i = 0; i < filter.length; i++) {
            this.filter[i] = optArr.optString(i);
        }
        this.options = json.optJSONObject("options");
    }

    public CusChooseImageTians() {
        super();
    }

    public CusChooseImageTians(JSONObject json) {
        super();
        this.initParamWithJSON(json);
    }
}
