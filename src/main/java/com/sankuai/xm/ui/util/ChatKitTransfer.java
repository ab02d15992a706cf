/*
 * Converts a UI-layer chat message into a ChatKitMessage for display. Sender, stamp, nick and
 * extension are copied across, the message and file status codes are folded into one status, and
 * the body is rebuilt field by field as the ChatKit type that the message type selects. When user
 * info is given, it supplies the avatar and overrides the nick.
 */
package com.sankuai.xm.ui.util;

import com.sankuai.xm.chatkit.msg.entity.ChatKitAudioInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitCalendarInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitCustomInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitEmotionInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitEventInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitFileInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitImageInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitLinkInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitLocationInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMultiLinkInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitTextInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitVCardInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitVideoInfo;
import com.sankuai.xm.ui.adapter.UIAudioInfo;
import com.sankuai.xm.ui.adapter.UICalendarInfo;
import com.sankuai.xm.ui.adapter.UICustomInfo;
import com.sankuai.xm.ui.adapter.UIEmotionInfo;
import com.sankuai.xm.ui.adapter.UIEventInfo;
import com.sankuai.xm.ui.adapter.UIFileInfo;
import com.sankuai.xm.ui.adapter.UIGPSInfo;
import com.sankuai.xm.ui.adapter.UIImageInfo;
import com.sankuai.xm.ui.adapter.UILinkInfo;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.adapter.UIMultiLinkInfo;
import com.sankuai.xm.ui.adapter.UITextInfo;
import com.sankuai.xm.ui.adapter.UIVCardInfo;
import com.sankuai.xm.ui.adapter.UIVideoInfo;
import com.sankuai.xm.ui.entity.UIInfo;

public class ChatKitTransfer {
    /**
     * Always returns a new message, left empty when uiMessage is null; uiInfo is read only when
     * uiMessage is present. The body and msgType of uiMessage must agree, because the body
     * conversion casts by type.
     */
    public static ChatKitMessage uiMessageToChatKitMessage(UIMessage uiMessage, UIInfo uiInfo) {
        ChatKitMessage msg = new ChatKitMessage();
        if (uiMessage != null) {
            msg.sender = uiMessage.sender;
            msg.stamp = uiMessage.stamp;
            msg.msgStatus = msgStatus2uiMsgStatus(uiMessage.msgStatus, uiMessage.fileStatus);
            msg.fromNick = uiMessage.fromNick;
            msg.body = uiMsgBody2ChatKitMsgBody(uiMessage.body, uiMessage.msgType);
            // The extension object is shared by reference between the two messages.
            msg.extension = uiMessage.extension;
            // With uiInfo present, its name replaces the fromNick copied above, unless status 3
            // swaps in a fixed notice instead of the real name.
            if (uiInfo != null) {
                msg.avatarUrl = uiInfo.avatarUrl;

                // 3: 用户已离职
                if (uiInfo.status == 3) {
                    msg.fromNick = "此用户已离职";
                } else {
                    msg.fromNick = uiInfo.name;
                }
            }
        }

        return msg;
    }

    /**
     * msgStatus is checked first: 4 or 900–1000 give 1, 3 gives 2, and 11 gives 3. Only after that
     * does fileStatus decide, with 3 giving 1, 2 keeping the default 2, and any other value giving
     * 0. So msgStatus 950 yields 1 whatever fileStatus is, and msgStatus 0 with fileStatus 5
     * yields 0.
     */
    private static int msgStatus2uiMsgStatus(int msgStatus, int fileStatus) {
        int uiMsgStatus = 2;
        if (msgStatus == 4 || (msgStatus >= 900 && msgStatus <= 1000)) {
            uiMsgStatus = 1;
        } else if (msgStatus == 3) {
            uiMsgStatus = 2;
        } else if (msgStatus == 11) {
            uiMsgStatus = 3;
        } else if (fileStatus == 3) {
            uiMsgStatus = 1;
        } else if (fileStatus != 2) {
            uiMsgStatus = 0;
        }
        return uiMsgStatus;
    }

    /**
     * Returns a new ChatKit body copied from the UI body class that msgType implies, or null for a
     * null body or a type outside 1–13. Each case casts uiBody without a check, so a body of
     * another class throws ClassCastException.
     */
    public static Object uiMsgBody2ChatKitMsgBody(Object uiBody, int msgType) {
        if (uiBody == null) {
            return null;
        }

        Object body = null;

        switch (msgType) {
            case 1: {
                UITextInfo uiTextInfo = (UITextInfo) uiBody;
                ChatKitTextInfo chatKitTextInfo = new ChatKitTextInfo();
                chatKitTextInfo.bold = uiTextInfo.bold;
                chatKitTextInfo.fontName = uiTextInfo.fontName;
                chatKitTextInfo.fontSize = uiTextInfo.fontSize;
                chatKitTextInfo.text = uiTextInfo.text;
                chatKitTextInfo.cipher_type = uiTextInfo.cipher_type;

                body = chatKitTextInfo;
            }
            break;
            case 2: {
                UIAudioInfo imAudioInfo = (UIAudioInfo) uiBody;
                ChatKitAudioInfo chatKitAudioInfo = new ChatKitAudioInfo();
                chatKitAudioInfo.codec = imAudioInfo.codec;
                chatKitAudioInfo.duration = imAudioInfo.duration;
                chatKitAudioInfo.filepath = imAudioInfo.filepath;
                chatKitAudioInfo.url = imAudioInfo.url;
                body =  chatKitAudioInfo;
            }
            break;
            case 3: {
                // If video is unsupported, uiBody is not read, and an event body with a fixed
                // notice text takes its place, so the caller still gets a non-null body.
                if (PhoneHelper.isSupportVideo()) {
                    UIVideoInfo uiVideoInfo = (UIVideoInfo) uiBody;
                    ChatKitVideoInfo chatKitVideoInfo = new ChatKitVideoInfo();
                    chatKitVideoInfo.videoUrl = uiVideoInfo.videoUrl;
                    chatKitVideoInfo.videoPath = uiVideoInfo.videoPath;
                    chatKitVideoInfo.screenshotUrl = uiVideoInfo.screenshotUrl;
                    chatKitVideoInfo.screenshotPath = uiVideoInfo.screenshotPath;
                    chatKitVideoInfo.duration = uiVideoInfo.duration;
                    chatKitVideoInfo.timestamp = uiVideoInfo.timestamp;
                    chatKitVideoInfo.size = uiVideoInfo.size;
                    chatKitVideoInfo.width = uiVideoInfo.width;
                    chatKitVideoInfo.height = uiVideoInfo.height;

                    body = chatKitVideoInfo;
                    // This break leaves the switch early, skipping the fallback event below.
                    break;
                }
                ChatKitEventInfo eventInfo = new ChatKitEventInfo();
                eventInfo.text = "系统版本太低，不支持该消息类型";
                body = eventInfo;
            }
            break;
            case 4: {
                UIImageInfo uiImageInfo = (UIImageInfo) uiBody;
                ChatKitImageInfo chatKitImageInfo = new ChatKitImageInfo();
                chatKitImageInfo.thumbnailWidth = uiImageInfo.thumbnailWidth;
                chatKitImageInfo.thumbnailHeight = uiImageInfo.thumbnailHeight;
                // picPath is filled from the thumbnail path, so the ChatKit image points at the
                // thumbnail file.
                chatKitImageInfo.picPath = uiImageInfo.thumbnailPath;
                chatKitImageInfo.type = uiImageInfo.type;

                body = chatKitImageInfo;
            }
            break;
            case 5: {
                UICalendarInfo uiCalendarInfo = (UICalendarInfo) uiBody;
                ChatKitCalendarInfo chatKitCalendarInfo = new ChatKitCalendarInfo();
                chatKitCalendarInfo.dtstart = uiCalendarInfo.dtstart;
                chatKitCalendarInfo.dtend = uiCalendarInfo.dtend;
                chatKitCalendarInfo.location = uiCalendarInfo.location;
                chatKitCalendarInfo.summary = uiCalendarInfo.summary;
                chatKitCalendarInfo.trigger = uiCalendarInfo.trigger;
                chatKitCalendarInfo.participant = uiCalendarInfo.participant;
                chatKitCalendarInfo.remark = uiCalendarInfo.remark;
                chatKitCalendarInfo.calendarID = uiCalendarInfo.calendarID;

                body = chatKitCalendarInfo;
            }
            break;
            case 6: {
                UILinkInfo uiLinkInfo = (UILinkInfo) uiBody;
                ChatKitLinkInfo chatKitLinkInfo = new ChatKitLinkInfo();
                chatKitLinkInfo.content = uiLinkInfo.content;
                chatKitLinkInfo.image = uiLinkInfo.image;
                chatKitLinkInfo.link = uiLinkInfo.link;
                chatKitLinkInfo.title = uiLinkInfo.title;

                body = chatKitLinkInfo;
            }
            break;
            case 7: {
                UIMultiLinkInfo uiMultiLinkInfo = (UIMultiLinkInfo) uiBody;
                ChatKitMultiLinkInfo chatKitMultiLinkInfo = new ChatKitMultiLinkInfo();
                chatKitMultiLinkInfo.content = uiMultiLinkInfo.content;
                chatKitMultiLinkInfo.num = uiMultiLinkInfo.num;

                body = chatKitMultiLinkInfo;
            }
            break;
            case 8: {
                UIFileInfo uiFileInfo = (UIFileInfo) uiBody;
                ChatKitFileInfo chatKitFileInfo = new ChatKitFileInfo();
                chatKitFileInfo.format = uiFileInfo.format;
                chatKitFileInfo.path = uiFileInfo.path;
                chatKitFileInfo.name = uiFileInfo.name;
                chatKitFileInfo.url = uiFileInfo.url;
                chatKitFileInfo.size = uiFileInfo.size;

                body = chatKitFileInfo;
            }
            break;
            case 9: {
                UIGPSInfo uiGpsInfo = (UIGPSInfo) uiBody;
                ChatKitLocationInfo chatKitLocationInfo = new ChatKitLocationInfo();
                chatKitLocationInfo.latitude = uiGpsInfo.latitude;
                chatKitLocationInfo.longitude = uiGpsInfo.longitude;
                chatKitLocationInfo.imgUrl = uiGpsInfo.imgUrl;
                chatKitLocationInfo.name = uiGpsInfo.name;

                body = chatKitLocationInfo;
            }
            break;
            case 10: {
                UIVCardInfo uiVCardInfo = (UIVCardInfo) uiBody;
                ChatKitVCardInfo kitVCardInfo = new ChatKitVCardInfo();
                kitVCardInfo.account = uiVCardInfo.account;
                kitVCardInfo.name = uiVCardInfo.name;
                kitVCardInfo.uid = uiVCardInfo.uid;
                kitVCardInfo.type = uiVCardInfo.type;
                kitVCardInfo.subtype = uiVCardInfo.subtype;

                body = kitVCardInfo;
            }
            break;
            case 11: {
                UIEmotionInfo uiEmotionInfo = (UIEmotionInfo) uiBody;
                ChatKitEmotionInfo chatKitEmotionInfo = new ChatKitEmotionInfo();
                chatKitEmotionInfo.name = uiEmotionInfo.name;
                chatKitEmotionInfo.type = uiEmotionInfo.type;

                body = chatKitEmotionInfo;
            }
            break;
            case 12: {
                UIEventInfo uiEventInfo = (UIEventInfo) uiBody;
                ChatKitEventInfo chatKitEventInfo = new ChatKitEventInfo();
                chatKitEventInfo.text = uiEventInfo.text;
                chatKitEventInfo.type = uiEventInfo.type;

                body = chatKitEventInfo;
            }
            break;
            // This case has no braces, so its locals are scoped to the whole switch, and a case
            // added after it cannot declare the same names.
            case 13:
                UICustomInfo uiCustomInfo = (UICustomInfo) uiBody;
                ChatKitCustomInfo chatKitCustomInfo = new ChatKitCustomInfo();
                chatKitCustomInfo.templateName = uiCustomInfo.templateName;
                chatKitCustomInfo.contentTitle = uiCustomInfo.contentTitle;
                chatKitCustomInfo.content = uiCustomInfo.content;
                chatKitCustomInfo.link = uiCustomInfo.link;
                chatKitCustomInfo.linkName = uiCustomInfo.linkName;

                body = chatKitCustomInfo;
                break;
            // Unknown types give null even though uiBody was non-null.
            default:
                break;
        }

        return body;
    }

}
