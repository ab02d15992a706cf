package com.dianping.picasso.gcanvas.util;

import android.content.Context;

/**
 * Screen facts the canvas draws by.
 */
public class PCSGcanvasUtil {

    /** The device's display density: the canvas's pixels per script unit. */
    public static double getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
