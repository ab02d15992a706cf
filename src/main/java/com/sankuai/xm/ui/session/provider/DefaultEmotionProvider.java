package com.sankuai.xm.ui.session.provider;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * An emotion (a big smiley): its name.
 */
public class DefaultEmotionProvider extends TextViewProvider {

    @Override
    protected CharSequence text(IMMessage m) {
        return "[表情]";
    }
}
