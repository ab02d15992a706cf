package com.sankuai.xm.ui.session.provider;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;

/**
 * A link's bubble: its title and the text under it.
 */
public class LinkMessageProvider extends TextViewProvider {

    @Override
    protected CharSequence text(IMMessage m) {
        return m instanceof LinkMessage ? ((LinkMessage) m).getTitle() + "\n" + ((LinkMessage) m).getContent() : "";
    }
}
