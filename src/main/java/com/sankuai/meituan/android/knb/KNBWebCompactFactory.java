package com.sankuai.meituan.android.knb;

/**
 * Makes the web compat a screen or fragment holds its KNB page through. The callers name the kind
 * of holder (0 an activity, 1 a fragment, 3 a preloaded page); each gets a page of its own, made
 * the same way.
 */
public class KNBWebCompactFactory {

    public static KNBWebCompat getKNBCompact(int type) {
        return new KNBWebCompat();
    }
}
