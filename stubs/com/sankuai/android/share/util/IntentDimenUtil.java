package com.sankuai.android.share.util;

import android.content.Context;

/**
 * Stand-in for the maker's share SDK (absent here): dp to pixels on this screen.
 */
public final class IntentDimenUtil {
    private IntentDimenUtil() {
    }

    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
