/*
 * Converts a 64-bit gid between its long form and its two signed 32-bit halves.
 */
package com.sankuai.xm.login.util;

import org.json.JSONObject;

public class GidHelper {
    /**
     * Returns "low|high". For example, the gid (5L << 32) | 7 gives "7|5".
     */
    public static String formatGid(long gid) {
        int low = (int)(gid & 0xffffffff);
        int high = (int)(gid >> 32);
        return Integer.toString(low) + "|" + Integer.toString(high);
    }
    public static long parseGid(JSONObject obj) {
        long l = 0;
        if (obj != null) {
            try {
                String high = obj.getString("high");
                String low = obj.getString("low");
                long lhigh = Integer.parseInt(high);
                // Masking low keeps a negative half from overwriting the high bits: high "1" with
                // low "-1" gives 8589934591. A missing key or a parse failure returns 0.
                l = (lhigh << 32) | (Integer.parseInt(low) & 0xffffffffL);
            } catch (Exception e) {}
        }

        return l;
    }
}
