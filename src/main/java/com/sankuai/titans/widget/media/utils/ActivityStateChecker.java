/*
 * Reports whether a fragment, context or activity can still be used, and treats a missing or
 * non-activity host as alive. The fragment and context checks both reduce to the activity check.
 */
package com.sankuai.titans.widget.media.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class ActivityStateChecker {
    static {
        com.meituan.android.paladin.b.a("0319c7b9caecf68248db0d9f21358a63");
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        // A null fragment yields true, as does a fragment with no activity, because
        // isActivityAlive also returns true for null.
        if (fragment == null) {
            return true;
        }
        return isActivityAlive(fragment.getActivity());
    }

    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return true;
        }

        // Only an Activity context can be destroyed or finishing
        if (!(context instanceof Activity)) {
            return true;
        }
        return isActivityAlive((Activity) context);
    }

    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return true;
        }

        // An activity that is either destroyed or finishing returns false.
        return !activity.isDestroyed() && !activity.isFinishing();
    }
}
