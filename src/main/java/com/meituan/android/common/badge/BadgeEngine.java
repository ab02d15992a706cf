package com.meituan.android.common.badge;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The device's badge: the identities the app supplies through its BadgeProducer (uuid, dpid,
 * union id, user, city, phone, push token, channel, app hash, dx id, one id, POS serial and the
 * app's customized items), plus the extra items given at registration, gathered into one record
 * and kept in the "badge_engine" preferences under "badge". A value the producer cannot give
 * (null, empty, or an error from the producer) is left out of the record.
 */
public final class BadgeEngine {

    private BadgeEngine() {
    }

    public static synchronized void register(Context context, final BadgeProducer producer, Map<String, String> extras) {
        if (context == null || producer == null) {
            return;
        }
        JSONObject badge = new JSONObject();
        put(badge, "uuid", producer::uuId);
        put(badge, "dpid", producer::dpId);
        put(badge, "unionId", producer::unionId);
        put(badge, "userId", producer::userId);
        put(badge, "cityId", producer::cityId);
        put(badge, "phone", producer::accountPhone);
        put(badge, "pushToken", producer::pushToken);
        put(badge, "channel", producer::channel);
        put(badge, "appHash", producer::appHash);
        put(badge, "dxId", producer::dxId);
        put(badge, "oneId", producer::oneId);
        put(badge, "posSN", producer::posSN);
        List<CustomizedProvider> customized = null;
        try {
            customized = producer.customizedInfo();
        } catch (RuntimeException ignored) {
            // the app could not give its items
        }
        if (customized != null) {
            for (final CustomizedProvider item : customized) {
                if (item != null) {
                    put(badge, item.key(), item::value);
                }
            }
        }
        if (extras != null) {
            for (final Map.Entry<String, String> e : extras.entrySet()) {
                put(badge, e.getKey(), e::getValue);
            }
        }
        context.getSharedPreferences("badge_engine", Context.MODE_PRIVATE).edit()
                .putString("badge", badge.toString()).apply();
    }

    private static void put(JSONObject badge, String key, Callable<String> value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            String v = value.call();
            if (!TextUtils.isEmpty(v)) {
                badge.put(key, v);
            }
        } catch (Exception ignored) {
            // a value the app cannot give stays out of the badge
        }
    }
}
