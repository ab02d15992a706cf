/*
 * Static helpers for HTTP responses: one tells whether a status code is in the 2xx range, and one
 * tells whether a response for a URL containing the given host text was served from a server
 * cache, judged by the first X-Cache-Lookup header value.
 */
package com.dianping.starman2.util;

import com.dianping.starman2.HttpHeader;
import com.meituan.android.paladin.b;

import java.util.List;

public class Utils {

    static {
        b.a("bcbdfae87f30584035db03a88839e5cc");
    }

    public static boolean isSuccess(int statusCode) {
        // Integer division keeps the hundreds digit, so 204 / 100 == 2 passes and 304 / 100 == 3
        // fails.
        return statusCode / 100 == 2;
    }

    public static boolean isFromServerCache(String url, HttpHeader headers) {
        if (url != null && url.contains("files.example")) {
            List<String> header = headers.get("X-Cache-Lookup");
            if (header != null && header.size() > 0) {
                String msg = header.get(0);
                boolean hitCache = false;
                if (msg != null) {
                    // Any non-null first value other than the upstream-hit text counts as a hit,
                    // and a null first value stays false.
                    hitCache = msg.equals("Hit From Upstream") ? false : true;
                }
                return hitCache;
            }
        }
        return false;
    }
}
