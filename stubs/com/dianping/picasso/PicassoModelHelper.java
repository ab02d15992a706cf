package com.dianping.picasso;

import android.util.SparseArray;

import com.dianping.jscore.Value;
import com.dianping.picasso.model.PicassoModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Picasso renderer's model helper (the maker's renderer, not in the tree): reads
 * what a page's batch layout of its child VCs returns, the child models as JSON, each with its
 * "vcId" (an array of them, or an object keyed by vcId).
 */
public class PicassoModelHelper {

    /** The child models by vcId; empty when the page returned none or no JSON. */
    public static SparseArray<PicassoModel> getChildVCPModelMap(Value value) {
        SparseArray<PicassoModel> models = new SparseArray<>();
        String json = value == null || value.isUndefined() ? null : value.string();
        if (json == null) {
            return models;
        }
        try {
            if (json.trim().startsWith("[")) {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject child = array.optJSONObject(i);
                    if (child != null && child.has("vcId")) {
                        models.put(child.optInt("vcId"), new PicassoModel(child.toString()));
                    }
                }
            } else if (json.trim().startsWith("{")) {
                JSONObject object = new JSONObject(json);
                for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject child = object.optJSONObject(key);
                    if (child != null) {
                        models.put(Integer.parseInt(key), new PicassoModel(child.toString()));
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return models;
    }
}
