package com.sankuai.xm.ui.session.provider;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;

/**
 * A text message's bubble: its text.
 */
public class TextMessageProvider extends TextViewProvider {

    @Override
    protected CharSequence text(IMMessage m) {
        return m instanceof TextMessage ? ((TextMessage) m).getText() : "";
    }
}
