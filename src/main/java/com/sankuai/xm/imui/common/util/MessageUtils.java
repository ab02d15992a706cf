package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.SessionManager;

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

    /** A video message of the chat open in the IM UI (the panel's video plugin sends it). */
    public static VideoMessage createVideoMessage(String path, String screenshotPath, long timestamp, int duration, short width, short height, int size) {
        return inSession(MessageFactory.createVideoMessage(path, screenshotPath, timestamp, duration, width, height, size), SessionManager.getInstance().getSessionId());
    }

    /** An image message of the chat open in the IM UI (the panel's photo plugin sends it). */
    public static ImageMessage createImageMessage(String path, boolean uploadOrigin) {
        return inSession(MessageFactory.createImageMessage(path, uploadOrigin), SessionManager.getInstance().getSessionId());
    }

    /** The message addressed to the chat (when there is one) and stamped now, as it is sent. */
    public static <M extends IMMessage> M inSession(M message, SessionId session) {
        if (session != null) {
            message.setChatId(session.getChatId());
            message.setPeerAppId(session.getPeerAppId());
            message.setCategory(session.getCategory());
        }
        message.setSts(System.currentTimeMillis());
        return message;
    }
}
