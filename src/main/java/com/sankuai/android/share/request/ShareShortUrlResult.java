/*
 * Holds the params map that ShareResponseDeserializer fills; it stays null when the code is not 0.
 */
package com.sankuai.android.share.request;

import com.sankuai.model.NoProguard;

import java.util.Map;

@NoProguard
public class ShareShortUrlResult {
    public Map<String, String> params;

    static {
        com.meituan.android.paladin.b.a("36561c484ed5f637bf3f7296fad6d4b8");
    }
}
