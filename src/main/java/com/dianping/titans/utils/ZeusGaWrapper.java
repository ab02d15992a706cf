package com.dianping.titans.utils;

import android.content.Context;

/**
 * The web container's reporting hooks: an app hands in a helper that sends its request timings and GA events.
 */
public class ZeusGaWrapper {

    public interface IZeusGaHelper {
        void pv(long duration, String url, int statusCode, int errorCode, int uploadFlow, int downloadFlow, int consSys, int consApp);

        void ga(Context context, String category, String action, int value, String label);
    }
}
