package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;

/**
 * What the IM UI reads from a message of the core.
 */
public class MessageUtils {

    /**
     * How a group message names the signed-in user: 1 when its text mentions the user (a mention
     * is written "@[uid|name] ", as MentionProcessor reads it), 0 when it does not.
     */
    public static int getAtType(IMMessage message) {
        long me = IMClient.getInstance().getUid();
        if (me == 0 || message.getCategory() != 2 || !(message instanceof TextMessage)) {
            return 0;
        }
        String text = ((TextMessage) message).getText();
        return text != null && text.contains("@[" + me + "|") ? 1 : 0;
    }
}
