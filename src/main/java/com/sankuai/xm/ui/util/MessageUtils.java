package com.sankuai.xm.ui.util;

import com.sankuai.xm.chatkit.msg.entity.ChatKitAudioInfo;
import com.sankuai.xm.chatkit.msg.entity.CalendarEntity;
import com.sankuai.xm.chatkit.msg.entity.ChatKitEventInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitFileInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitImageInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitLinkInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitTextInfo;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VoiceMessage;
import com.sankuai.xm.im.message.bean.b;
import com.sankuai.xm.ui.entity.UIInfo;

/**
 * Turns the SDK's messages into the chat kit's bubbles' messages.
 */
public class MessageUtils {

    /** The bubble's message of an SDK message; uiInfo (may be null) gives the sender's name and avatar. */
    public static ChatKitMessage toChatKitMessage(IMMessage message, UIInfo uiInfo) {
        ChatKitMessage msg = new ChatKitMessage();
        msg.msgUuid = message.getMsgUuid();
        msg.msgType = (short) message.getMsgType();
        msg.senderUid = message.getFromUid();
        msg.timestamp = message.getSts();
        msg.sendStatus = sendStatus(message.getMsgStatus(), message.getFileStatus());
        msg.nickName = message.getFromName();
        msg.ext = message.getExtension();
        msg.needReceipt = message.isReceipt();
        msg.chatType = message.getCategory() == 2 ? ChatKitMessage.ChatType.GroupChat
                : message.getCategory() == 3 ? ChatKitMessage.ChatType.PubChat : ChatKitMessage.ChatType.Chat;
        // the bubbles' own views read the typed info (attachment); a provider gets the message itself
        msg.attachment = content(message);
        msg.content = message;
        if (uiInfo != null) {
            msg.avatarUrl = uiInfo.avatarUrl;
            msg.nickName = uiInfo.status == 3 ? "此用户已离职" : uiInfo.name;
        }
        return msg;
    }

    public static ChatKitMessage convert(IMMessage message, UIInfo uiInfo) {
        return toChatKitMessage(message, uiInfo);
    }

    /** The bubble's state: 1 failed, 2 sending, 3 read by the peer, 0 sent. */
    private static int sendStatus(int msgStatus, int fileStatus) {
        if (msgStatus == 4 || (msgStatus >= 900 && msgStatus <= 1000) || fileStatus == 3) {
            return 1;
        }
        if (msgStatus == 3 || (msgStatus != 11 && fileStatus == 2)) {
            return 2;
        }
        return msgStatus == 11 ? 3 : 0;
    }

    /** The typed info the chat kit's own views draw a message kind from; null for the kinds a provider draws. */
    private static Object content(IMMessage message) {
        if (message instanceof TextMessage) {
            TextMessage text = (TextMessage) message;
            ChatKitTextInfo info = new ChatKitTextInfo();
            info.text = text.getText();
            info.fontName = text.getFontName();
            info.fontSize = text.getFontSize();
            info.bold = text.isBold();
            info.cipher_type = text.getCipherType();
            return info;
        }
        if (message instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message;
            ChatKitImageInfo info = new ChatKitImageInfo();
            info.picPath = image.getLocalPath();
            info.thumbnailWidth = image.getWidth();
            info.thumbnailHeight = image.getHeight();
            info.type = image.getFormat();
            return info;
        }
        if (message instanceof FileMessage) {
            FileMessage file = (FileMessage) message;
            ChatKitFileInfo info = new ChatKitFileInfo();
            info.url = file.getUrl();
            info.name = file.getName();
            info.size = file.getSize();
            info.format = file.getFormat();
            info.path = file.getPath();
            return info;
        }
        if (message instanceof VoiceMessage) {
            VoiceMessage voice = (VoiceMessage) message;
            ChatKitAudioInfo info = new ChatKitAudioInfo();
            info.url = voice.getUrl();
            info.duration = (short) voice.getDuration();
            info.codec = voice.getCodec();
            info.filepath = voice.getLocalPath();
            return info;
        }
        if (message instanceof LinkMessage) {
            LinkMessage link = (LinkMessage) message;
            ChatKitLinkInfo info = new ChatKitLinkInfo();
            info.title = link.getTitle();
            info.link = link.getLink();
            info.image = link.getImage();
            info.content = link.getContent();
            return info;
        }
        if (message instanceof b) {
            b event = (b) message;
            CalendarEntity info = new CalendarEntity();
            info.beginTime = event.a();
            info.endTime = event.b();
            info.title = event.c();
            info.location = event.d();
            info.remind = event.e();
            info.members = event.f();
            info.sender = message.getFromName();
            return info;
        }
        if (message instanceof EventMessage) {
            EventMessage event = (EventMessage) message;
            ChatKitEventInfo info = new ChatKitEventInfo();
            info.type = event.getType();
            info.text = event.getText();
            return info;
        }
        return null;
    }
}
