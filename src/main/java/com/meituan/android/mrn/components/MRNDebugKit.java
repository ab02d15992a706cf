package com.meituan.android.mrn.components;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.mrn.container.MRNSceneCompatDelegate;

/**
 * The MRN debug entry shown over a debuggable page: a small label in the corner of the page's
 * activity, opened for the page and closed again.
 */
public class MRNDebugKit {

    private static final int TAG_KEY = "mrn_debug_kit".hashCode();

    public static void open(Activity activity) {
        if (activity == null || find(activity) != null) {
            return;
        }
        TextView entry = new TextView(activity);
        entry.setText("MRN");
        entry.setTag(TAG_KEY);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(entry,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void close(Activity activity) {
        View entry = activity == null ? null : find(activity);
        if (entry != null) {
            ((ViewGroup) entry.getParent()).removeView(entry);
        }
    }

    public static void close(MRNSceneCompatDelegate delegate) {
        close(delegate == null ? null : delegate.getPlainActivity());
    }

    private static View find(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(TAG_KEY);
    }
}
