/*
 * Gathers up to five event fields into a map. Only on the internal test channel, and only when the
 * dev-mode storage check passes, it shows that map as a long toast. Null fields are left out of
 * the map rather than stored as null.
 */
package com.sankuai.android.spawn.utils;

import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.s;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class MgeReporter {
    static {
        b.a("f3d703839b5dccd34a6e8119e3bb049b");
    }

    public static void report(String... fields) {
        if (fields == null) {
            return;
        }
        // Fields are positional: fields[0] is cid, [1] act, [2] lab, [3] val, and bid is always
        // null. Missing positions become null and extra ones are ignored; for example
        // report("c","a") sets only cid and act.
        reportWithFields(null, (fields.length > 0) ? fields[0] : null, (fields.length > 1) ? fields[1] : null, (fields.length > 2) ? fields[2] : null, (fields.length > 3) ? fields[3] : null);
    }

    public static void reportWithFields(final String bid, final String cid, final String act, final String lab, final String val) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        if (bid != null) {
            hashMap.put("bid", bid);
        }
        if (cid != null) {
            hashMap.put("cid", cid);
        }
        if (act != null) {
            hashMap.put("act", act);
        }
        if (lab != null) {
            hashMap.put("lab", lab);
        }
        if (val != null) {
            hashMap.put("val", val);
        }
        try {
            // Internal test builds may show the reported fields as a toast
            if (TextUtils.equals("meituaninternaltest", BaseConfig.channel)) {
                // Gets the Application through reflection on ActivityThread.currentApplication, so
                // callers need no Context.
                final Application application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication", (Class<?>[]) new Class[0]).invoke(null, new Object[0]);
                if (application != null) {
                    final s storage = s.a(m.a(application, "mtplatform_devmode"));
                    if (storage != null && storage.b("enable_mge_toast", false, "devmode")) {
                        Toast.makeText(application, hashMap.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        catch (Throwable t) {}
    }
}
