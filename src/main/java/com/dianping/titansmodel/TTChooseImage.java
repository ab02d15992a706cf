package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The images a page chose (chooseImage): each one's local id and details, or the error.
 */
public class TTChooseImage extends TTResult {
    public TTImageInfo[] photoInfos;

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        super.writeToJSON(jsonObject);
        try {
            jsonObject.put("photoInfos", TitansJSONUtil.putArray(photoInfos));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
