/*
 * Response body for the time call; Gson fills currentMs from the matching JSON key.
 */
package com.meituan.android.time.retrofit;

import com.meituan.android.paladin.b;

public class SntpNetWorkResult {
    public long currentMs;

    static {
        b.a("");
    }
}
