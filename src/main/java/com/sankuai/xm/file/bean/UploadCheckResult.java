/*
 * Reads the server's answer to an upload check: whether the file already exists there and the
 * upload id returned with it.
 */
package com.sankuai.xm.file.bean;

import org.json.JSONObject;

public class UploadCheckResult {
    private String uploadId = "";  // 请求句柄
    private boolean exists = false;  // 是否存在

    static {
        com.meituan.android.paladin.b.a("4640af1a6cf2af301be5430f0a4307ed");
    }

    public String getUploadId() {
        return uploadId;
    }

    public boolean isExists() {
        return exists;
    }

    /**
     * A null object keeps the defaults of an empty id and false. Missing keys also give an empty
     * id and false.
     */
    public void loadFromJson(JSONObject object) {
        if (object == null) {
            return;
        }
        uploadId = object.optString("uploadId");
        exists = object.optBoolean("exists");
    }
}
