/*
 * Serializes an upload result, the inherited status fields plus the photo info array under "ret",
 * into a supplied JSON object or into a fresh one from the no-argument overload.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传成功返回的数据
 *
 */
public class TTUploadPhoto extends TTResult {
    /**
     * 上传图片的返回数据
     */
    public TTPhotoInfo[] ret;

    static {
        com.meituan.android.paladin.b.a("88bed9b3e721e3d51ee667db284bad82");
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            // TitansJSONUtil converts the array before it is stored; a failing put is printed and
            // swallowed.
            jsonObject.put("ret", TitansJSONUtil.putArray(ret));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }
}
