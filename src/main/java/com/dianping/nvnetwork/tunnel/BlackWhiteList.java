package com.dianping.nvnetwork.tunnel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The url prefixes the tunnel server takes (white list) and refuses (black list), as it sends
 * them when the tunnel registers. With an empty white list every url not on the black list goes.
 */
public class BlackWhiteList {

    private final List<String> white = new ArrayList<>();
    private final List<String> black = new ArrayList<>();

    public BlackWhiteList(JSONArray wl, JSONArray bl) {
        copy(wl, white);
        copy(bl, black);
    }

    private static void copy(JSONArray from, List<String> to) {
        if (from == null) {
            return;
        }
        for (int i = 0; i < from.length(); i++) {
            String s = from.optString(i, null);
            if (s != null && s.length() > 0) {
                to.add(s);
            }
        }
    }

    /** Whether the tunnel may carry this url. */
    public boolean accept(String url) {
        if (url == null) {
            return false;
        }
        String bare = url.replaceFirst("^[a-zA-Z]+://", "");
        for (String b : black) {
            if (bare.startsWith(b)) {
                return false;
            }
        }
        if (white.isEmpty()) {
            return true;
        }
        for (String w : white) {
            if (bare.startsWith(w)) {
                return true;
            }
        }
        return false;
    }
}
