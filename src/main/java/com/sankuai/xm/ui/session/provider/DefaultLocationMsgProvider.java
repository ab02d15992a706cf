package com.sankuai.xm.ui.session.provider;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.LocationMessage;

/**
 * A place: its name.
 */
public class DefaultLocationMsgProvider extends TextViewProvider {

    @Override
    protected CharSequence text(IMMessage m) {
        return m instanceof LocationMessage ? ((LocationMessage) m).getName() : "";
    }
}
