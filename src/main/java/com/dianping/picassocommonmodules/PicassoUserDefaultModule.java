/*
 * Exposes string key-value storage in Android SharedPreferences to scripts under the module name
 * userDefault. store, retrieve and remove each open a preferences file named by the argument's
 * zone, or DEFAULT_PREF_NAME when zone is null or empty. Each reports through the callback and
 * also returns a Value.
 */
package com.dianping.picassocommonmodules;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.PaladinResources;

@PCSBModule(
        name = "userDefault"
)
@Keep
public class PicassoUserDefaultModule {

    /**
     * Argument shared by all three methods: key names the entry, value is read only by store, and
     * zone selects the preferences file.
     */
    @PCSModel
    @Keep
    public static class KVStore {
        public String key;
        public String value;
        public String zone;
    }

    public static final String DEFAULT_PREF_NAME = "com.dianping.v1";

    static {
        PaladinResources.register("44c78bdfa596df6e47405d10fed46d43");
    }

    @PCSBMethod(name= "store")
    @Keep
    public Value store(PicassoHost host, KVStore param, PicassoCallback callback) {
        String pref_name = TextUtils.isEmpty(param.zone) ? DEFAULT_PREF_NAME : param.zone;
        host.getContext().getSharedPreferences(pref_name, Context.MODE_PRIVATE)
                .edit().putString(param.key, param.value).apply();
        callback.onComplete(null);
        return new Value(true);
    }

    @PCSBMethod(name= "retrieve")
    @Keep
    public Value retrieve(PicassoHost host, KVStore param, PicassoCallback callback) {
        String pref_name = TextUtils.isEmpty(param.zone) ? DEFAULT_PREF_NAME : param.zone;
        String value = host.getContext().getSharedPreferences(pref_name, Context.MODE_PRIVATE)
                .getString(param.key, "");
        callback.onComplete(new JSONBuilder().put("value", value).toJSONObject());
        return new Value(value);
    }

    @PCSBMethod(name= "remove")
    @Keep
    public Value remove(PicassoHost host, KVStore param, PicassoCallback callback) {
        String pref_name = TextUtils.isEmpty(param.zone) ? DEFAULT_PREF_NAME : param.zone;
        host.getContext().getSharedPreferences(pref_name, Context.MODE_PRIVATE)
                .edit().remove(param.key).apply();
        callback.onComplete(null);
        return new Value(true);
    }

}
