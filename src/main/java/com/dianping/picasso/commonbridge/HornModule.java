/*
 * Bridges Horn remote-config lookups to script code. init starts Horn with the host context, and
 * getHornConfig registers a callback for a named config file, passing custom parameters converted
 * from JSON to a map. The callback completes with the config text or fails with a fixed message,
 * and may fire after the bridge call has returned.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.paladin.Paladin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@PCSBModule(name = "hornConfig", isExported = true)
public class HornModule extends PicassoModule {
    static {
        Paladin.record("8c941baf6cfd714f2714b2aab24e81c9");
    }

    @Override
    public void init() {
        super.init();
        // Horn is initialised here, so init must run before any getHornConfig call.
        Horn.init(host.getContext());
    }

    @PCSBMethod(name = "getHornConfig")
    @Keep
    public void getHornConfig(PicassoHost host, JSONObject object, final PicassoCallback callback) {
        // A missing hornFileName yields an empty string. A missing customParams yields null, which
        // the converter passes on as null.
        String fileName = object.optString("hornFileName");
        JSONObject customParamsObj = object.optJSONObject("customParams");

        Map<String, Object> customParams = convertJSONObjectToMap(customParamsObj);

        Horn.register(fileName, new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                // Only a successful change with non-empty text counts; an empty string is reported
                // as a failure with errorWithCode 0.
                if (b && !TextUtils.isEmpty(s)) {
                    callback.onComplete(new JSONBuilder().put("result", s).toJSONObject());
                } else {
                    callback.onFail(new JSONBuilder().put("msg", "Horn配置获取失败").put("errorWithCode", 0).toJSONObject());
                }
            }
        }, customParams);
    }

    /**
     * Copies only the top-level keys; nested objects stay as JSONObject values. Null input returns
     * null rather than an empty map.
     */
    private Map<String, Object> convertJSONObjectToMap(JSONObject object) {
        if (object == null) {
            return null;
        }

        Map<String, Object> map = new HashMap<>();
        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next().toString());
            Object value;
            try {
                value = object.get(key);
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

}
