package com.sankuai.xm.ui.session.provider;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.FileMessage;

/**
 * A long text (sent as a text file): the file's name.
 */
public class DefaultLongTextMsgProvider extends TextViewProvider {

    @Override
    protected CharSequence text(IMMessage m) {
        return m instanceof FileMessage ? ((FileMessage) m).getName() : "";
    }
}
