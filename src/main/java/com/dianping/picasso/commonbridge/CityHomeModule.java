/*
 * Exposes a "cityHome" bridge method that builds a JSON result through an overridable hook and
 * completes the callback with it at once. The base hook returns an empty object, so subclasses
 * supply the actual city data.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.Paladin;

import org.json.JSONObject;

@PCSBModule(name = "cityHome", isExported = true)
@Keep
public class CityHomeModule {
    static {
        Paladin.record("1206fc90d49330ec240c80b5a9f383d6");
    }

    @PCSBMethod(name = "getCityHomeCity")
    @Keep
    public void getCityHomeCity(PicassoHost host, JSONObject object, PicassoCallback callback) {
        // onComplete runs once, right after the hook returns, so the hook's result must be ready
        // synchronously.
        JSONObject result = cityHomeCity(host, object, callback);
        callback.onComplete(result);
    }

    /**
     * Returns a fresh empty JSONObject here; a subclass overrides this to fill it.
     */
    protected JSONObject cityHomeCity(PicassoHost host, JSONObject object, PicassoCallback callback) {
        JSONObject jsonObject = new JSONObject();
        // 子类实现
        return jsonObject;
    }

}
