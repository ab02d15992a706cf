/*
 * Builds the JSON payloads handed back to JS callbacks. Failures carry status "fail" with errMsg
 * and optionally errorCode, and successes carry status "success" with the given value under
 * "data". Each method returns a new object and catches JSONException, so a failed put still yields
 * a result.
 */
package com.meituan.android.mrn.module.utils;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装好的成功、失败回调的返回值封装好的静态方法。
 */
public final class JsCallBackResUtil {
    static {
        b.a("7c792e60c0ef08765a7d9e1aaf11cae4");
    }

    private JsCallBackResUtil() {
    }

    public static JSONObject getErrorResult(String errStr) {
        JSONObject error = new JSONObject();

        try {
            error.put("status", "fail");
            error.put("errMsg", errStr);
        } catch (JSONException e) {
            //ignore
        }

        return error;
    }

    public static JSONObject getErrorResult(String errorCode, String errStr) {
        JSONObject error = new JSONObject();

        try {
            error.put("status", "fail");
            error.put("errorCode",
                    TextUtils.isEmpty(errorCode) ? "" : errorCode);
            // JSONObject.put with a null value removes the key, so a null errStr leaves errMsg out
            // entirely.
            error.put("errMsg", errStr);
        } catch (JSONException e) {
            //ignore
        }

        return error;
    }

    public static JSONObject getSuccessResult(JSONObject data) {
        JSONObject result = new JSONObject();

        try {
            result.put("status", "success");
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static JSONObject getSuccessResult(JSONArray data) {
        JSONObject result = new JSONObject();

        try {
            result.put("status", "success");
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static JSONObject getSuccessResult(String jsonStr) {
        JSONObject result = new JSONObject();

        try {
            result.put("status", "success");
            // When jsonStr does not parse as a JSON object, the exception is swallowed after
            // status is set, giving "success" with no data key.
            result.put("data", new JSONObject(jsonStr));
        } catch (JSONException e) {
            //ignore
        }

        return result;
    }

    /**
     * Chosen only when the argument's static type matches none of the other overloads; the value
     * is stored as given.
     */
    public static JSONObject getSuccessResult(Object data) {
        JSONObject result = new JSONObject();

        try {
            result.put("status", "success");
            result.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


}
