package com.meituan.fd.xiaodai.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The small-loan screens that are open; a screen leaves it when it is destroyed.
 */
public final class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    private ActivityCollector() {
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }
}
