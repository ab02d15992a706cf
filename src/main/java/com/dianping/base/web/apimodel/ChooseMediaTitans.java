/*
 * Holds the options a web page passes when asking to choose media, read from a JSON object into
 * public fields. Either constructor can be used; the JSON one fills the fields through
 * initParamWithJSON, and apiReturn is left for callers to set.
 */
package com.dianping.base.web.apimodel;

import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.apimodel.InitAPIModel;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public final class ChooseMediaTitans implements InitAPIModel {

    static {
        b.a("0d6cd02bfa0df208727e6c1b08744aee");
    }

    // 可选择的最长时间
    public int maxTimeLen;

    // 可选择的最短时间
    public int minTimeLen;

    // 可选择的最大数量
    public int maxSize;

    // 是否可编辑
    public boolean edit;

    // 压缩
    public boolean compress;

    // 列数
    public int columns;

    /**
     * Not filled by initParamWithJSON, so it stays null until assigned elsewhere.
     */
    public TTResult apiReturn;

    public JSONObject options;

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        // A null object leaves every field at its Java default of 0, false or null.
        if (jsonObject == null) {
            return;
        }
        // Missing keys also fall back, because optInt gives 0 and optBoolean gives false; an
        // absent maxSize reads as 0.
        maxTimeLen = jsonObject.optInt("maxTimeLen");
        minTimeLen = jsonObject.optInt("minTimeLen");
        maxSize = jsonObject.optInt("maxSize");
        edit = jsonObject.optBoolean("edit");
        compress = jsonObject.optBoolean("compress");
        columns = jsonObject.optInt("columns");
        options = jsonObject.optJSONObject("options");
    }

    public ChooseMediaTitans() {
    }

    public ChooseMediaTitans(JSONObject jsonObject) {
        initParamWithJSON(jsonObject);
    }
}
