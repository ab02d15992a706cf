package com.sankuai.xm.chatkit.msg.processor.text;

import android.text.TextUtils;

/**
 * Turns a custom message's text into what its bubble shows: the BBCode colour and size tags
 * become spans.
 */
public class CustomizingProvider {

    private static final CustomizingProvider INSTANCE = new CustomizingProvider();

    public static CustomizingProvider getInstance() {
        return INSTANCE;
    }

    public CharSequence parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return BBCodeProcessor.getInstance().process(text);
    }
}
