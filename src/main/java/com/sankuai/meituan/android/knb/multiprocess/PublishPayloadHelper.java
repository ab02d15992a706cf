package com.sankuai.meituan.android.knb.multiprocess;

import android.text.TextUtils;

import org.json.JSONObject;

public class PublishPayloadHelper {

    public interface StringTransformer {
        String transform(String translate);
    }

    private static boolean enabled = false;
    private static StringTransformer transformer;

    static {
        com.meituan.android.paladin.b.a("135a7948faabf0c744f3f399ad087fa6");
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean hasTransformer() {
        return transformer != null;
    }

    public static String transformPayload(JSONObject jsonObject) {
        if (transformer == null || jsonObject == null || TextUtils.isEmpty(jsonObject.toString()))
            return "";

        return transformer.transform(jsonObject.toString());
    }
}
