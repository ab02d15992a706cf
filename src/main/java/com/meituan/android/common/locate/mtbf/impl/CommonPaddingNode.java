/*
 * A chain node that stamps a JSON object with fixed code and key fields from its constants. Any
 * exception from put, including one caused by a null object, is logged instead of thrown.
 */
package com.meituan.android.common.locate.mtbf.impl;

import com.meituan.android.common.locate.mtbf.spec.BasePaddingNode;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class CommonPaddingNode extends BasePaddingNode<JSONObject> {
    public String message;

    private static final String CRASH_CODE = "1q2w3e4r";
    private static final String CRASH_TAG = "DroidSdk";

    static {
        b.a("ec27d43981bbd382a4a37b39e0c95f55");
    }

    @Override public void proceed(JSONObject d) {
        try {
            d.put("code", CRASH_CODE);
            d.put("key", CRASH_TAG);
        } catch (Throwable t) {
            LogUtils.log(t);
        }
    }
}
