/*
 * Lets Picasso scripts keep JSON objects in a shared cache, looked up by string key. Every call
 * goes through the JsonCache singleton, so whatever one host stores can be read by any other
 * caller of that instance. get and remove answer through the callback, while set and
 * uniqueIdentifier hand their key back as the method's return value.
 */
package com.dianping.picassomodule.module;

import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassomodule.utils.JsonCache;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleCache", isExported = true)
public class PMCacheModule {
    static {
        PaladinResources.record("c2c6e8a390d71e7c6689e85812ac686f");
    }

    @PCSBMethod
    public void get(PicassoHost host, JSONObject arguments, PicassoCallback callback) {
        String key = arguments.optString("key");
        // When the cache has nothing for the key, get fails with an empty JSON object rather than
        // completing with null.
        JSONObject value = JsonCache.getInstance().get(key);
        if (value != null) {
            callback.onComplete(value);
        } else {
            JSONObject error = new JSONObject();
            callback.onFail(error);
        }
    }

    @PCSBMethod
    public String set(PicassoHost host, JSONObject arguments, PicassoCallback callback) {
        JSONObject v = new JSONObject();
        String key = arguments.optString("key");
        // A missing or empty key is replaced by a generated one, so the value is still stored
        // under a usable key.
        if (TextUtils.isEmpty(key)) {
            key = JsonCache.getInstance().generateKey();
        }
        JSONObject value = arguments.optJSONObject("value");
        JsonCache.getInstance().put(key, value);
        try {
            v.put(key, value);
        } catch (JSONException e) {
            //ignore
        }
        // set never invokes the callback, so a script learns a generated key only from this return
        // value.
        return key;
    }

    @PCSBMethod
    public void remove(PicassoHost host, JSONObject arguments, PicassoCallback callback) {
        String key = arguments.optString("key");
        JsonCache.getInstance().remove(key);
        // remove completes unconditionally, so the script cannot tell from the result whether
        // anything was removed.
        callback.onComplete(new JSONObject());
    }

    @PCSBMethod
    public String uniqueIdentifier(PicassoHost host, JSONObject arguments, PicassoCallback callback) {
        return JsonCache.getInstance().generateKey();
    }
}
