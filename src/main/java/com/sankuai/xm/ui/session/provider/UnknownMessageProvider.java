package com.sankuai.xm.ui.session.provider;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * A kind this version cannot show.
 */
public class UnknownMessageProvider extends TextViewProvider {

    @Override
    protected CharSequence text(IMMessage m) {
        return "[暂不支持的消息，请升级查看]";
    }
}
