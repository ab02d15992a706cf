package com.sankuai.ehcore.tools;

import com.google.gson.Gson;

/** The one Gson the enhanced container logs and parses configs with. */
public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
