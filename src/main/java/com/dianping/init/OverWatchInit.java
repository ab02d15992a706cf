/*
 * Switches OverWatch request tracking on or off from the "jla_overwatch" Horn config, and at init
 * installs the action store from ActionStoreProvider. Horn is initialised before the callback is
 * registered. Each config change either disables requests, or enables them, initialises
 * TrackConfig, and sets the page and URL whitelists taken from the parsed RequestOptions maps
 * under the key "3". The motion flag comes from the options' strict field.
 */
package com.dianping.init;

import android.app.Application;
import android.text.TextUtils;

import com.dianping.base.app.ActionStoreProvider;
import com.dianping.base.app.RequestOptions;
import com.dianping.init.base.BaseInit;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

public class OverWatchInit extends BaseInit {
    static {
        com.meituan.android.paladin.b.a("78176dbb22ddb051191ef4cf243055ad");
    }

    @Override
    public void init(Application app) {
        super.init(app);
        Horn.init(app);
        // type is the String "3", used as the lookup key in both whitelist maps.
        final String type = String.valueOf(3);
        final Application application = app;
        Horn.register("jla_overwatch", new HornCallback() {
            @Override
            public void onChanged(boolean isOqe, String data) {
                // Filtered-out or empty config disables request tracking and changes none of the
                // other settings.
                if (!isOqe || TextUtils.isEmpty(data)) {
                    com.meituan.android.hplus.overwatch.track.TrackConfig.getInstance().setRequestEnabled(false);
                    return;
                }

                RequestOptions requestOptions = null;
                try {
                    // A parse failure is only printed. requestOptions stays null, and the next
                    // check then disables tracking.
                    requestOptions = com.meituan.android.hplus.overwatch.track.util.JsonUtil2.fromJson(data, RequestOptions.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (requestOptions == null || !requestOptions.enabled) {
                    com.meituan.android.hplus.overwatch.track.TrackConfig.getInstance().setRequestEnabled(false);
                    return;
                }
                // Requests are enabled before TrackConfig.init and the whitelists. A map with no
                // "3" entry passes null to its setter.
                com.meituan.android.hplus.overwatch.track.TrackConfig.getInstance().setRequestEnabled(true);
                com.meituan.android.hplus.overwatch.track.TrackConfig.getInstance().init(application);
                com.meituan.android.hplus.overwatch.track.TrackConfig.getInstance().setPageWhitelist(requestOptions.headers.get(type));
                com.meituan.android.hplus.overwatch.track.TrackConfig.getInstance().setUrlWhitelist(requestOptions.domainHeaders.get(type));
                com.meituan.android.hplus.overwatch.track.TrackConfig.getInstance().setMotionEnabled(requestOptions.strict);
            }
        });
        // 初始化所需业务的action store
        com.meituan.android.hplus.overwatch.track.store.ActionStoreHolder.setStore(ActionStoreProvider.get());
    }

    @Override
    public String tag() {
        return "OverWatchInit";
    }
}
