/*
 * Converts between three message shapes: the SDK's IMMessage, the ChatKitMessage that the chat
 * kit's bubbles draw, and the chat screen's UIMessage rows. toChatKitMessage copies the header,
 * folds message and file status into one bubble state, and builds typed info for the kinds the kit
 * draws itself. toIMMessage goes the other way, choosing a body class by msgType through body()
 * and then copying the header onto it; toImageMessage reuses body() for a lone image. toUIMessage
 * covers only the kinds the send panel builds and turns them into rows through UIMessage's factory
 * methods.
 */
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
import com.sankuai.xm.im.message.bean.CalendarEventMessage;
import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.im.message.bean.LocationMessage;
import com.sankuai.xm.im.message.bean.UnknownMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.MultiLinkMessage;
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

/**
 * Turns the SDK's messages into the chat kit's bubbles' messages.
 */
public class MessageUtils {

    /** The bubble's message of an SDK message; uiInfo (may be null) gives the sender's name and avatar. */
    public static ChatKitMessage toChatKitMessage(IMMessage message, UIInfo uiInfo) {
        // A new bubble message each call; content holds a reference to the same IMMessage rather
        // than a separate object.
        ChatKitMessage msg = new ChatKitMessage();
        msg.msgUuid = message.getMsgUuid();
        // The cast keeps the low 16 bits, so a type above 32767 wraps to a negative value.
        msg.msgType = (short) message.getMsgType();
        msg.senderUid = message.getFromUid();
        msg.timestamp = message.getSts();
        msg.sendStatus = sendStatus(message.getMsgStatus(), message.getFileStatus());
        msg.nickName = message.getFromName();
        msg.ext = message.getExtension();
        msg.needReceipt = message.isReceipt();
        // Category 2 is a group chat, 3 a public chat, and any other value, 1 or 0 included, a
        // plain chat.
        msg.chatType = message.getCategory() == 2 ? ChatKitMessage.ChatType.GroupChat
                : message.getCategory() == 3 ? ChatKitMessage.ChatType.PubChat : ChatKitMessage.ChatType.Chat;
        // the bubbles' own views read the typed info (attachment); a provider gets the message itself
        msg.attachment = content(message);
        msg.content = message;
        // With uiInfo the avatar and name come from it; with null the SDK's fromName stays as the
        // name and no avatar is set.
        if (uiInfo != null) {
            msg.avatarUrl = uiInfo.avatarUrl;
            // Status 3 replaces the name with a fixed notice string whatever uiInfo.name holds.
            msg.nickName = uiInfo.status == 3 ? "此用户已离职" : uiInfo.name;
        }
        return msg;
    }

    /**
     * Same as toChatKitMessage under another name.
     */
    public static ChatKitMessage convert(IMMessage message, UIInfo uiInfo) {
        return toChatKitMessage(message, uiInfo);
    }

    /** The bubble's state: 1 failed, 2 sending, 3 read by the peer, 0 sent. */
    private static int sendStatus(int msgStatus, int fileStatus) {
        // Failure is checked first, so it wins over sending: msgStatus 950 with fileStatus 2 gives
        // 1. The range 900 to 1000 includes both ends.
        if (msgStatus == 4 || (msgStatus >= 900 && msgStatus <= 1000) || fileStatus == 3) {
            return 1;
        }
        // A file still in progress shows as sending unless the message is already at 11: msgStatus
        // 5 with fileStatus 2 gives 2, msgStatus 11 with fileStatus 2 falls through to 3.
        if (msgStatus == 3 || (msgStatus != 11 && fileStatus == 2)) {
            return 2;
        }
        // Anything left is sent, e.g. msgStatus 5 with fileStatus 0 gives 0.
        return msgStatus == 11 ? 3 : 0;
    }

    /** The typed info the chat kit's own views draw a message kind from; null for the kinds a provider draws. */
    private static Object content(IMMessage message) {
        // The first matching instanceof wins, so a subclass of one of these types gets that
        // branch's info.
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
            // The cast to short wraps a duration above 32767.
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
        if (message instanceof CalendarEventMessage) {
            CalendarEventMessage event = (CalendarEventMessage) message;
            CalendarEntity info = new CalendarEntity();
            info.beginTime = event.getDtstart();
            info.endTime = event.getDtend();
            info.title = event.getSummary();
            info.location = event.getLocation();
            info.remind = event.getTrigger();
            info.members = event.getParticipant();
            // Taken from the SDK message's fromName, so the uiInfo name in toChatKitMessage does
            // not reach this field.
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
        // Null for every other kind, e.g. video, location or vcard, which a provider draws from
        // content.
        return null;
    }

    /**
     * The SDK message of a chat row (UIMessage: the chat screen's list), for the message fragments
     * that draw the rows: the header as it is, the body by msgType (1 text ... 13 custom, 100 unknown).
     */
    public static IMMessage toIMMessage(UIMessage ui) {
        // The body comes first because msgType picks its class; the header setters then apply to
        // whatever class came back, including the UnknownMessage of an unmatched type.
        IMMessage message = body(ui.msgType, ui.body);
        message.setMsgType(ui.msgType);
        message.setChatId(ui.chatId);
        message.setFromUid(ui.sender);
        message.setSts(ui.stamp);
        // A row has one stamp, so server and client times both get it.
        message.setCts(ui.stamp);
        message.setMsgStatus(ui.msgStatus);
        message.setFileStatus(ui.fileStatus);
        message.setMsgId(ui.msgId);
        message.setMsgUuid(ui.msgUuid);
        message.setFromName(ui.fromNick);
        message.setExtension(ui.extension);
        message.setCategory(ui.category);
        message.setGroupName(ui.groupName);
        message.setPeerAppId(ui.peerAppid);
        return message;
    }

    /**
     * The chat row of a message the send panel's plugins build (picture, video, file, link or
     * event), as the chat screen sends its rows; null for another kind.
     */
    public static UIMessage toUIMessage(IMMessage message) {
        // Only the fields each factory takes are passed: for a picture just its local path and
        // origin flag, not its URLs or sizes.
        if (message instanceof ImageMessage) {
            ImageMessage m = (ImageMessage) message;
            return UIMessage.createImgUIMessage(m.getLocalPath(), m.isUploadOrigin());
        } else if (message instanceof VideoMessage) {
            VideoMessage m = (VideoMessage) message;
            // Duration is cast to int for the row's factory.
            return UIMessage.createVideoUIMessage(m.getLocalPath(), m.getScreenshotPath(), m.getSts(),
                    (int) m.getDuration(), m.getWidth(), m.getHeight(), m.getSize());
        } else if (message instanceof FileMessage) {
            FileMessage m = (FileMessage) message;
            return UIMessage.createFileUIMessage(m.getPath(), m.getName(), m.getFormat());
        } else if (message instanceof LinkMessage) {
            LinkMessage m = (LinkMessage) message;
            return UIMessage.createLinkUIMessage(m.getLink(), m.getTitle(), m.getImage(), m.getContent());
        } else if (message instanceof CalendarMessage) {
            CalendarMessage m = (CalendarMessage) message;
            return UIMessage.createCalendarUIMessage(m.getStartTime(), m.getEndTime(), m.getTitle(), m.getLocation(),
                    m.getReminderDuration());
        }
        // Null for text, voice and every kind not listed above.
        return null;
    }

    /** The picture message of an image row's body (its sizes and paths). */
    public static ImageMessage toImageMessage(UIImageInfo info) {
        // The image case of body() returns an ImageMessage for any body, so the cast holds; a null
        // info gives an image message with no fields set.
        return (ImageMessage) body(UIMessage.MsgType.MSG_TYPE_IMAGE, info);
    }

    /**
     * A body of the wrong class or null yields an empty message of msgType's kind rather than an
     * error; only the calendar case still builds from defaults, and the default case keeps the raw
     * body as text.
     */
    private static IMMessage body(int msgType, Object body) {
        switch (msgType) {
            case UIMessage.MsgType.MSG_TYPE_TEXT: {
                TextMessage m = new TextMessage();
                if (body instanceof UITextInfo) {
                    UITextInfo i = (UITextInfo) body;
                    m.setText(i.text);
                    m.setFontName(i.fontName);
                    m.setFontSize(i.fontSize);
                    m.setBold(i.bold);
                    m.setCipherType(i.cipher_type);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_AUDIO: {
                VoiceMessage m = new VoiceMessage();
                if (body instanceof UIAudioInfo) {
                    UIAudioInfo i = (UIAudioInfo) body;
                    m.setUrl(i.url);
                    m.setLocalPath(i.filepath);
                    m.setCodec(i.codec);
                    m.setDuration(i.duration);
                    m.setToken(i.token);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_VIDEO: {
                VideoMessage m = new VideoMessage();
                if (body instanceof UIVideoInfo) {
                    UIVideoInfo i = (UIVideoInfo) body;
                    m.setUrl(i.videoUrl);
                    m.setLocalPath(i.videoPath);
                    m.setScreenshotUrl(i.screenshotUrl);
                    m.setScreenshotPath(i.screenshotPath);
                    m.setDuration(i.duration);
                    m.setSize(i.size);
                    m.setWidth(i.width);
                    m.setHeight(i.height);
                    m.setToken(i.token);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_IMAGE: {
                ImageMessage m = new ImageMessage();
                if (body instanceof UIImageInfo) {
                    UIImageInfo i = (UIImageInfo) body;
                    m.setToken(i.token);
                    m.setOriginUrl(i.originUrl);
                    m.setThumbnailUrl(i.thumbnailUrl);
                    m.setNormalUrl(i.normalUrl);
                    m.setFormat(i.type);
                    m.setOriginSize(i.originSize);
                    m.setWidth(i.thumbnailWidth);
                    m.setHeight(i.thumbnailHeight);
                    m.setLocalPath(i.localPath);
                    m.setThumbnailPath(i.thumbnailPath);
                    m.setUploadOrigin(i.uploadOrigin);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_CALENDAR: {
                // CalendarMessage takes its fields in the constructor, so a missing body is
                // replaced by a new UICalendarInfo with its default values.
                UICalendarInfo i = body instanceof UICalendarInfo ? (UICalendarInfo) body : new UICalendarInfo();
                CalendarMessage m = new CalendarMessage(i.dtstart, i.dtend, i.summary, i.location, i.trigger);
                m.setParticipant(i.participant);
                m.setRemark(i.remark);
                m.setCalendarId(i.calendarID);
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_LINK: {
                LinkMessage m = new LinkMessage();
                if (body instanceof UILinkInfo) {
                    UILinkInfo i = (UILinkInfo) body;
                    m.setLink(i.link);
                    m.setTitle(i.title);
                    m.setContent(i.content);
                    m.setImage(i.image);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_MULTI_LINK: {
                MultiLinkMessage m = new MultiLinkMessage();
                if (body instanceof UIMultiLinkInfo) {
                    m.setNum(((UIMultiLinkInfo) body).num);
                    m.setContent(((UIMultiLinkInfo) body).content);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_FILE: {
                FileMessage m = new FileMessage();
                if (body instanceof UIFileInfo) {
                    UIFileInfo i = (UIFileInfo) body;
                    m.setPath(i.path);
                    // The row has one path, used both as the message's path and its local path.
                    m.setLocalPath(i.path);
                    m.setName(i.name);
                    m.setFormat(i.format);
                    m.setUrl(i.url);
                    m.setToken(i.token);
                    m.setSize(i.size);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_GPS: {
                LocationMessage m = new LocationMessage();
                if (body instanceof UIGPSInfo) {
                    UIGPSInfo i = (UIGPSInfo) body;
                    m.setLatitude(i.latitude);
                    m.setLongitude(i.longitude);
                    m.setName(i.name);
                    m.setImgUrl(i.imgUrl);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_VCARD: {
                VCardMessage m = new VCardMessage();
                if (body instanceof UIVCardInfo) {
                    UIVCardInfo i = (UIVCardInfo) body;
                    m.setCardId(i.uid);
                    m.setCardName(i.name);
                    m.setCardType(i.type);
                    m.setSubType(i.subtype);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_EMOTION: {
                EmotionMessage m = new EmotionMessage();
                if (body instanceof UIEmotionInfo) {
                    m.setEmotionCategory(((UIEmotionInfo) body).category);
                    m.setType(((UIEmotionInfo) body).type);
                    m.setName(((UIEmotionInfo) body).name);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_EVENT: {
                EventMessage m = new EventMessage();
                if (body instanceof UIEventInfo) {
                    m.setType(((UIEventInfo) body).type);
                    m.setText(((UIEventInfo) body).text);
                }
                return m;
            }
            case UIMessage.MsgType.MSG_TYPE_CUSTOM: {
                // the custom row draws its text as markup
                TextMessage m = new TextMessage();
                if (body instanceof UICustomInfo) {
                    // Only the markup text is carried; the other fields of the custom info are not
                    // passed.
                    m.setText(((UICustomInfo) body).content);
                }
                return m;
            }
            // Catches the unknown type 100 and any value no case names; the original type is kept
            // in originalType as well as in msgType.
            default: {
                UnknownMessage m = new UnknownMessage();
                m.setOriginalType(msgType);
                // The body's toString becomes the data, and a null body gives an empty string.
                m.setData(body == null ? "" : body.toString());
                return m;
            }
        }
    }
}
