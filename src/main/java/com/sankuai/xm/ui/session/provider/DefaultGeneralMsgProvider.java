package com.sankuai.xm.ui.session.provider;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;

/**
 * A general message: its summary.
 */
public class DefaultGeneralMsgProvider extends TextViewProvider {

    @Override
    protected CharSequence text(IMMessage m) {
        return m instanceof GeneralMessage ? ((GeneralMessage) m).getSummary() : "";
    }
}
