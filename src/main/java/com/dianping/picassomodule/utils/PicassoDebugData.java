/*
 * Builds a debug record from a JSON object, copying the project name and content and keeping the
 * layout file name only up to its first dot. A null object gives a record whose fields all stay
 * null.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class PicassoDebugData {
    static {
        b.a("27a164995d62c13d0adf575368962b93");
    }

    public String layoutFileName;
    public String projectName;
    public String content;

    /**
     * Never returns null; missing keys come back from optString as empty strings, not null.
     */
    public static PicassoDebugData parseFromJson(JSONObject jsonObject) {
        PicassoDebugData data = new PicassoDebugData();
        if (jsonObject != null) {
            String layoutFileName = jsonObject.optString("layoutFileName");
            // An empty or missing layout name leaves the field null rather than empty.
            if (!TextUtils.isEmpty(layoutFileName)) {
                // Keeps the text before the first dot, so "home.layout.js" gives "home"; a name
                // with no dot is kept whole.
                data.layoutFileName = layoutFileName.indexOf(".") < 0 ? layoutFileName
                        : layoutFileName.substring(0, layoutFileName.indexOf("."));
            }
            data.projectName = jsonObject.optString("projectName");
            data.content = jsonObject.optString("content");
        }
        return data;
    }
}
