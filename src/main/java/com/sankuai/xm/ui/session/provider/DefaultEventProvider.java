package com.sankuai.xm.ui.session.provider;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.EventMessage;

/**
 * An event (a recall, a member joining, ...): its text.
 */
public class DefaultEventProvider extends TextViewProvider {

    @Override
    protected CharSequence text(IMMessage m) {
        return m instanceof EventMessage ? ((EventMessage) m).getText() : "";
    }
}
