/*
 * Opens the home deep link, clearing any activities above an existing home screen. When called
 * from an Activity, it also plays a slide-in-from-left transition.
 */
package com.dianping.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class PopToHomeUtils {

    static {
        b.a("0e9ae5efafc5d92444090dde7d13318b");
    }

    public static void popToHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dianping://home"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires NEW_TASK. Any failure
                // to start is swallowed silently.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        } catch (Exception e) {
        }
    }
}
