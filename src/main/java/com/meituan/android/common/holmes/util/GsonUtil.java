package com.meituan.android.common.holmes.util;

import com.google.gson.Gson;

/** The one Gson diagnosis writes its JSON with. */
public final class GsonUtil {

    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
