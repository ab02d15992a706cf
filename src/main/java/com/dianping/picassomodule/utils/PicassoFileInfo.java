/*
 * Reads a layout file's name, project and content out of a JSON message, keeping the file name
 * only up to its first dot.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;

import org.json.JSONObject;

public class PicassoFileInfo {
    public String fileName;
    public String content;
    public String projectName;

    static {
        com.meituan.android.paladin.b.a("27a164995d62c13d0adf575368962b93");
    }

    public static PicassoFileInfo fromJson(JSONObject json) {
        PicassoFileInfo info = new PicassoFileInfo();
        if (null == json) {
            // A null message yields an info whose three fields all stay null.
            return info;
        }

        String fileName = json.optString("layoutFileName");
        if (!TextUtils.isEmpty(fileName)) {
            // For example "picasso_home.js" becomes "picasso_home", and "a.b.js" becomes "a".
            info.fileName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
        }
        info.projectName = json.optString("projectName");
        info.content = json.optString("content");
        return info;
    }
}
