/*
 * Keeps a pickup configuration read from the remote "uploader" config and uses it to decide, per
 * category, whether data should be picked up. flush registers a Horn callback that parses each
 * pushed config into a fresh entity, swaps that entity into the shared static field and then
 * passes the raw string to KiteFly.flush. needPickup only reads that field.
 */
package com.meituan.android.common.babel;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.kitefly.utils.Logw;

import org.json.JSONArray;
import org.json.JSONObject;

class BabelFlusher {
    /**
     * Replaced as a whole by the callback rather than edited in place, so a reader sees either the
     * old entity or the new one.
     */
    private static BabelPickupEntity pickupEntity = new BabelPickupEntity();

    static void flush() {
        Horn.register("uploader", new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                Logw.d("FLY_DEBUG", "enable:" + b);
                Logw.d("FLY_DEBUG", "result:" + s);
                if (!b) {
                    return;
                }
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                // A new entity is filled and assigned only at the end. A config that fails to
                // parse leaves the previous entity in use and skips KiteFly.flush; for example, a
                // missing "pick" object makes obj null.
                BabelPickupEntity entity = new BabelPickupEntity();
                try {
                    JSONObject obj = new JSONObject(s).optJSONObject("pick");
                    entity.toggle = obj.optBoolean("toggle");
                    JSONArray array = obj.getJSONArray("blacklist");
                    entity.blacklist.clear();
                    for (int i = 0; i < array.length(); i++) {
                        entity.blacklist.add(array.getString(i));
                    }
                    pickupEntity = entity;
                    KiteFly.flush(s);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The blacklist wins over the toggle: a listed category returns false even when toggle is
     * true, while a null entity or any error returns true.
     */
    static boolean needPickup(String category) {
        try {
            if (pickupEntity == null) {
                return true;
            }
            if (pickupEntity.blacklist.contains(category)) {
                return false;
            }
            return pickupEntity.toggle;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
