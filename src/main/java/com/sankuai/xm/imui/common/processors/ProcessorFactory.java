package com.sankuai.xm.imui.common.processors;

import android.content.Context;

import com.dianping.dppos.R;
import com.sankuai.xm.imui.common.util.ResourceUtils;

/**
 * Makes the text processors the chat screen's message views run their text through.
 */
public class ProcessorFactory {

    private static final ProcessorFactory INSTANCE = new ProcessorFactory();

    public static ProcessorFactory getInstance() {
        return INSTANCE;
    }

    /** The emoji of the IM UI's emotion list ({@code res/xml/xm_sdk_emotions.xml}) as pictures. */
    public EmojiProcessor createEmojiProcessor(Context context) {
        return new EmojiDrawableProcessor(context, ResourceUtils.getXmlOrDefault(context, R.xml.xm_sdk_emotions, 0));
    }
}
