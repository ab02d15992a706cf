/*
 * Converts message, body, menu and chat-list objects between the SDK's IM and Pub classes and the
 * UI adapter classes, field by field. Each whole-message converter copies the header fields and
 * hands the untyped body to a switch on the integer msgType. Each case casts the body to the class
 * that type uses and copies its fields into a new object of the matching class on the other side.
 * Inbound paths ask PhoneHelper.isSupportVideo; when it is false, video type 3 becomes event type
 * 12 with a notice body, so type and body class agree. The list converters return an empty list
 * for null input, and the chat-list converters look up top-dialog and notify settings from
 * SDKManager by the copied chatId.
 */
package com.dianping.im;

import com.sankuai.xm.im.IMAudioInfo;
import com.sankuai.xm.im.IMCalendarInfo;
import com.sankuai.xm.im.IMChatList;
import com.sankuai.xm.im.IMCustomInfo;
import com.sankuai.xm.im.IMEmotionInfo;
import com.sankuai.xm.im.IMEventInfo;
import com.sankuai.xm.im.IMFileInfo;
import com.sankuai.xm.im.IMGPSInfo;
import com.sankuai.xm.im.IMImageInfo;
import com.sankuai.xm.im.IMLinkInfo;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMultiLinkInfo;
import com.sankuai.xm.im.IMTextInfo;
import com.sankuai.xm.im.IMVCardInfo;
import com.sankuai.xm.im.IMVideoInfo;
import com.sankuai.xm.pub.PubAudioInfo;
import com.sankuai.xm.pub.PubCalendarInfo;
import com.sankuai.xm.pub.PubChatList;
import com.sankuai.xm.pub.PubCustomInfo;
import com.sankuai.xm.pub.PubEmotionInfo;
import com.sankuai.xm.pub.PubEventInfo;
import com.sankuai.xm.pub.PubFileInfo;
import com.sankuai.xm.pub.PubGPSInfo;
import com.sankuai.xm.pub.PubImageInfo;
import com.sankuai.xm.pub.PubLinkInfo;
import com.sankuai.xm.pub.PubMenu;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMultiLinkInfo;
import com.sankuai.xm.pub.PubTextInfo;
import com.sankuai.xm.pub.PubVCardInfo;
import com.sankuai.xm.pub.PubVideoInfo;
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
import com.sankuai.xm.ui.adapter.UIPubMenuInfo;
import com.sankuai.xm.ui.adapter.UITextInfo;
import com.sankuai.xm.ui.adapter.UIVCardInfo;
import com.sankuai.xm.ui.adapter.UIVideoInfo;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.util.PhoneHelper;

import java.util.ArrayList;

/**
 * All members are static and the class has no fields, so calls share no state here. Every
 * converter builds new target objects and assigns fields from the source, so reference-typed
 * values such as strings and the menu value object end up shared between source and result.
 */
public class UIMessageHandler {

    /**
     * Returns a new UIMessage in every case. For null input it is a default UIMessage rather than
     * null, so imMessageList2UIMessageList never adds null entries. Every field is copied one to
     * one except msgType, which may be rewritten below, and body, which is converted by
     * imMsgBody2UIMsgBody.
     */
    public static UIMessage imMessageToUImessage(IMMessage rhs) {
        UIMessage lhs = new UIMessage();
        if (rhs != null) {
            lhs.peerAppid = rhs.peerAppid;
            lhs.chatId = rhs.chatId;
            lhs.sender = rhs.sender;
            lhs.stamp = rhs.stamp;
            lhs.msgType = rhs.msgType;
            /*兼容小视频*/
            if (lhs.msgType == 3 && !PhoneHelper.isSupportVideo()) {
                // When video is unsupported, type 3 is reported as type 12. The body conversion
                // below still receives rhs.msgType (3), and its case 3 then yields a UIEventInfo,
                // the body class that type 12 uses. Example: msgType 3 on a device without video
                // support gives lhs.msgType 12 and a UIEventInfo notice body.
                lhs.msgType = 12;
            }
            lhs.msgStatus = rhs.msgStatus;
            lhs.fileStatus = rhs.fileStatus;
            lhs.msgId = rhs.msgId;
            lhs.msgUuid = rhs.msgUuid;
            lhs.fromNick = rhs.fromNick;
            // Passes the original rhs.msgType, not lhs.msgType. Passing the rewritten 12 would
            // send a video body into the event case's cast instead of the notice branch of case 3.
            lhs.body = imMsgBody2UIMsgBody(rhs.body, rhs.msgType);
            lhs.isGroup = rhs.isGroup;
            lhs.groupName = rhs.groupName;
            lhs.extension = rhs.extension;
        }

        return lhs;
    }

    /**
     * Maps an IM body to its UI counterpart by msgType. The caller must pass a body whose runtime
     * class matches the type, because each case casts without checking. The result is null for a
     * null body, except with type 100, and for any type without a case. Example: msgType 14
     * matches no case and returns null.
     */
    public static Object imMsgBody2UIMsgBody(Object body, int msgType) {
        // Type 100 may pass with a null body because its case never reads the body and only builds
        // a notice text. Every other case dereferences the body.
        if (body == null && msgType != 100) {
            return null;
        }
        // Stays null when msgType matches no case, which is what makes unknown types return null.
        Object uiBody = null;
        switch (msgType) {
            // Audio copies codec, duration, filepath, url and token. The same five fields are
            // copied by the Pub and reverse audio converters below.
            case 2: {
                IMAudioInfo audio = (IMAudioInfo) body;
                UIAudioInfo uiAudio = new UIAudioInfo();
                uiAudio.codec = audio.codec;
                uiAudio.duration = audio.duration;
                uiAudio.filepath = audio.filepath;
                uiAudio.url = audio.url;
                uiAudio.token = audio.token;
                uiBody = uiAudio;
                break;
            }
            case 11: {
                IMEmotionInfo emotion = (IMEmotionInfo) body;
                UIEmotionInfo uiEmotion = new UIEmotionInfo();
                uiEmotion.category = emotion.category;
                uiEmotion.name = emotion.name;
                uiEmotion.type = emotion.type;
                uiBody = uiEmotion;
                break;
            }
            // Event bodies copy text and type. This is also the body class that the type-3
            // fallback produces, which keeps the relabelled type 12 consistent with its body.
            case 12: {
                IMEventInfo event = (IMEventInfo) body;
                UIEventInfo uiEvent = new UIEventInfo();
                uiEvent.text = event.text;
                uiEvent.type = event.type;
                uiBody = uiEvent;
                break;
            }
            case 8: {
                IMFileInfo file = (IMFileInfo) body;
                UIFileInfo uiFileInfo = new UIFileInfo();
                uiFileInfo.format = file.format;
                uiFileInfo.path = file.path;
                uiFileInfo.name = file.name;
                uiFileInfo.url = file.url;
                uiFileInfo.size = file.size;
                uiFileInfo.token = file.token;
                uiBody = uiFileInfo;
                break;
            }
            case 9: {
                IMGPSInfo gps = (IMGPSInfo) body;
                UIGPSInfo uiGpsInfo = new UIGPSInfo();
                uiGpsInfo.latitude = gps.latitude;
                uiGpsInfo.longitude = gps.longitude;
                uiGpsInfo.imgUrl = gps.imgUrl;
                uiGpsInfo.name = gps.name;

                uiBody = uiGpsInfo;
                break;
            }
            case 4: {
                // Copies all eleven image fields, including token and originSize. The other three
                // image converters in this class copy the same eleven.
                IMImageInfo iamge = (IMImageInfo) body;
                UIImageInfo uiImageInfo = new UIImageInfo();
                uiImageInfo.thumbnailWidth = iamge.thumbnailWidth;
                uiImageInfo.thumbnailHeight = iamge.thumbnailHeight;
                uiImageInfo.thumbnailPath = iamge.thumbnailPath;
                uiImageInfo.uploadOrigin = iamge.uploadOrigin;
                uiImageInfo.localPath = iamge.localPath;
                uiImageInfo.thumbnailUrl = iamge.thumbnailUrl;
                uiImageInfo.normalUrl = iamge.normalUrl;
                uiImageInfo.originUrl = iamge.originUrl;
                uiImageInfo.token = iamge.token;
                uiImageInfo.type = iamge.type;
                uiImageInfo.originSize = iamge.originSize;

                uiBody = uiImageInfo;
                break;
            }
            case 6: {
                IMLinkInfo link = (IMLinkInfo) body;
                UILinkInfo uiLink = new UILinkInfo();
                uiLink.content = link.content;
                uiLink.image = link.image;
                uiLink.link = link.link;
                uiLink.title = link.title;
                uiBody = uiLink;
                break;
            }
            case 7: {
                // Only content and num are carried over. Content is assigned as a reference, not
                // looked into.
                IMMultiLinkInfo multiLinkInfo = (IMMultiLinkInfo) body;
                UIMultiLinkInfo uiMultiLinkInfo = new UIMultiLinkInfo();
                uiMultiLinkInfo.content = multiLinkInfo.content;
                uiMultiLinkInfo.num = multiLinkInfo.num;

                uiBody = uiMultiLinkInfo;
                break;
            }
            case 1: {
                // IM text also carries cipher_type. The Pub text converters do not copy it.
                IMTextInfo text = (IMTextInfo) body;
                UITextInfo uiText = new UITextInfo();
                uiText.bold = text.bold;
                uiText.fontName = text.fontName;
                uiText.fontSize = text.fontSize;
                uiText.text = text.text;
                uiText.cipher_type = text.cipher_type;
                uiBody = uiText;
                break;
            }
            case 10: {
                IMVCardInfo vcard = (IMVCardInfo) body;
                UIVCardInfo uiVCard = new UIVCardInfo();
                uiVCard.account = vcard.account;
                uiVCard.name = vcard.name;
                uiVCard.uid = vcard.uid;
                uiVCard.type = vcard.type;
                uiVCard.subtype = vcard.subtype;
                uiBody = uiVCard;
                break;
            }
            case 5: {
                // Eight calendar fields are copied. The same eight appear in all four calendar
                // converters.
                IMCalendarInfo calendar = (IMCalendarInfo) body;
                UICalendarInfo uiCalendar = new UICalendarInfo();
                uiCalendar.dtstart = calendar.dtstart;
                uiCalendar.dtend = calendar.dtend;
                uiCalendar.location = calendar.location;
                uiCalendar.summary = calendar.summary;
                uiCalendar.trigger = calendar.trigger;
                uiCalendar.participant = calendar.participant;
                uiCalendar.remark = calendar.remark;
                uiCalendar.calendarID = calendar.calendarID;

                uiBody = uiCalendar;
                break;
            }
            case 3: {
                // The video check also runs here, not only in imMessageToUImessage, so direct
                // callers such as imChatList2UIChatlistInfo also get the notice instead of a video
                // body. The IM body is never read in this branch, so its class does not matter
                // there. The event's type field is not set.
                if (!PhoneHelper.isSupportVideo()) {
                    UIEventInfo uiEvent = new UIEventInfo();
                    uiEvent.text = "系统版本太低，不支持该消息类型";
                    uiBody = uiEvent;
                    // Leaves the switch early, so the video copy below runs only when video is
                    // supported.
                    break;
                }
                // Ten video fields are copied. The same ten are copied in the other three video
                // converters.
                IMVideoInfo video = (IMVideoInfo) body;
                UIVideoInfo uiVideo = new UIVideoInfo();
                uiVideo.videoUrl = video.videoUrl;
                uiVideo.videoPath = video.videoPath;
                uiVideo.screenshotUrl = video.screenshotUrl;
                uiVideo.screenshotPath = video.screenshotPath;
                uiVideo.duration = video.duration;
                uiVideo.timestamp = video.timestamp;
                uiVideo.size = video.size;
                uiVideo.width = video.width;
                uiVideo.height = video.height;
                uiVideo.token = video.token;
                uiBody = uiVideo;
                break;
            }
            case 13: {
                // Custom bodies copy five fields: templateName, contentTitle, content, link and
                // linkName.
                IMCustomInfo custom = (IMCustomInfo) body;
                UICustomInfo uiCustom = new UICustomInfo();
                uiCustom.templateName = custom.templateName;
                uiCustom.contentTitle = custom.contentTitle;
                uiCustom.content = custom.content;
                uiCustom.link = custom.link;
                uiCustom.linkName = custom.linkName;
                uiBody = uiCustom;
                break;
            }
            // Sets only the text field, to a fixed upgrade notice. Bold, font and cipher fields
            // are not set. This is the only case that runs when body is null.
            case 100: {
                UITextInfo uiText = new UITextInfo();
                uiText.text = "由于您使用的版本过低，这条消息暂时不支持查看，请及时升级软件";
                uiBody = uiText;
                break;
            }
        }
        return uiBody;
    }

    /**
     * Pub-side counterpart of imMsgBody2UIMsgBody, with the same pairing of type numbers to body
     * classes. It has no leading null check. Every case except 100 and the unsupported-video
     * branch reads the body's fields, so those cases need a non-null body of the matching Pub
     * class. Unlisted types return null.
     */
    public static Object pubMsgBody2UIMsgBody(Object body, int msgType) {
        Object uiBody = null;
        switch (msgType) {
            case 2: {
                PubAudioInfo audio = (PubAudioInfo) body;
                UIAudioInfo uiAudio = new UIAudioInfo();
                uiAudio.codec = audio.codec;
                uiAudio.duration = audio.duration;
                uiAudio.filepath = audio.filepath;
                uiAudio.url = audio.url;
                uiAudio.token = audio.token;
                uiBody = uiAudio;
                break;
            }
            case 11: {
                PubEmotionInfo emotion = (PubEmotionInfo) body;
                UIEmotionInfo uiEmotion = new UIEmotionInfo();
                uiEmotion.category = emotion.category;
                uiEmotion.name = emotion.name;
                uiEmotion.type = emotion.type;
                uiBody = uiEmotion;
                break;
            }
            case 12: {
                PubEventInfo event = (PubEventInfo) body;
                UIEventInfo uiEvent = new UIEventInfo();
                uiEvent.text = event.text;
                uiEvent.type = event.type;
                uiBody = uiEvent;
                break;
            }
            case 8: {
                PubFileInfo file = (PubFileInfo) body;
                UIFileInfo uiFileInfo = new UIFileInfo();
                uiFileInfo.format = file.format;
                uiFileInfo.path = file.path;
                uiFileInfo.name = file.name;
                uiFileInfo.url = file.url;
                uiFileInfo.size = file.size;
                uiFileInfo.token = file.token;
                uiBody = uiFileInfo;
                break;
            }
            case 9: {
                PubGPSInfo gps = (PubGPSInfo) body;
                UIGPSInfo uiGpsInfo = new UIGPSInfo();
                uiGpsInfo.latitude = gps.latitude;
                uiGpsInfo.longitude = gps.longitude;
                uiGpsInfo.name = gps.name;
                uiGpsInfo.imgUrl = gps.imgUrl;
                uiBody = uiGpsInfo;
                break;
            }
            case 4: {
                PubImageInfo iamge = (PubImageInfo) body;
                UIImageInfo uiImageInfo = new UIImageInfo();
                uiImageInfo.thumbnailWidth = iamge.thumbnailWidth;
                uiImageInfo.thumbnailHeight = iamge.thumbnailHeight;
                uiImageInfo.thumbnailPath = iamge.thumbnailPath;
                uiImageInfo.uploadOrigin = iamge.uploadOrigin;
                uiImageInfo.localPath = iamge.localPath;
                uiImageInfo.thumbnailUrl = iamge.thumbnailUrl;
                uiImageInfo.normalUrl = iamge.normalUrl;
                uiImageInfo.originUrl = iamge.originUrl;
                uiImageInfo.type = iamge.type;
                uiImageInfo.token = iamge.token;
                uiImageInfo.originSize = iamge.originSize;
                uiBody = uiImageInfo;
                break;
            }
            case 6: {
                PubLinkInfo link = (PubLinkInfo) body;
                UILinkInfo uiLink = new UILinkInfo();
                uiLink.content = link.content;
                uiLink.image = link.image;
                uiLink.link = link.link;
                uiLink.title = link.title;
                uiBody = uiLink;
                break;
            }
            case 7: {
                PubMultiLinkInfo multiLinkInfo = (PubMultiLinkInfo) body;
                UIMultiLinkInfo uiMultiLinkInfo = new UIMultiLinkInfo();
                uiMultiLinkInfo.content = multiLinkInfo.content;
                uiMultiLinkInfo.num = multiLinkInfo.num;
                uiBody = uiMultiLinkInfo;
                break;
            }
            case 1: {
                // Only bold, fontName, fontSize and text are moved over, so the UI object's
                // cipher_type is not set on this path.
                PubTextInfo text = (PubTextInfo) body;
                UITextInfo uiText = new UITextInfo();
                uiText.bold = text.bold;
                uiText.fontName = text.fontName;
                uiText.fontSize = text.fontSize;
                uiText.text = text.text;
                uiBody = uiText;
                break;
            }
            case 10: {
                PubVCardInfo vcard = (PubVCardInfo) body;
                UIVCardInfo uiVCard = new UIVCardInfo();
                uiVCard.account = vcard.account;
                uiVCard.name = vcard.name;
                uiVCard.uid = vcard.uid;
                uiVCard.type = vcard.type;
                uiVCard.subtype = vcard.subtype;
                uiBody = uiVCard;
                break;
            }
            case 5: {
                PubCalendarInfo calendar = (PubCalendarInfo) body;
                UICalendarInfo uiCalendar = new UICalendarInfo();
                uiCalendar.dtstart = calendar.dtstart;
                uiCalendar.dtend = calendar.dtend;
                uiCalendar.location = calendar.location;
                uiCalendar.summary = calendar.summary;
                uiCalendar.trigger = calendar.trigger;
                uiCalendar.participant = calendar.participant;
                uiCalendar.remark = calendar.remark;
                uiCalendar.calendarID = calendar.calendarID;
                uiBody = uiCalendar;
                break;
            }
            case 3: {
                // Same video-support fallback as the IM side. pubMessageToUImessage relabels the
                // type to 12 so that it matches this event body.
                if (!PhoneHelper.isSupportVideo()) {
                    UIEventInfo uiEvent = new UIEventInfo();
                    uiEvent.text = "系统版本太低，不支持该消息类型";
                    uiBody = uiEvent;
                    break;
                }
                PubVideoInfo video = (PubVideoInfo) body;
                UIVideoInfo uiVideo = new UIVideoInfo();
                uiVideo.videoUrl = video.videoUrl;
                uiVideo.videoPath = video.videoPath;
                uiVideo.screenshotUrl = video.screenshotUrl;
                uiVideo.screenshotPath = video.screenshotPath;
                uiVideo.duration = video.duration;
                uiVideo.timestamp = video.timestamp;
                uiVideo.size = video.size;
                uiVideo.width = video.width;
                uiVideo.height = video.height;
                uiVideo.token = video.token;
                uiBody = uiVideo;
                break;
            }
            case 13: {
                PubCustomInfo custom = (PubCustomInfo) body;
                UICustomInfo uiCustom = new UICustomInfo();
                uiCustom.templateName = custom.templateName;
                uiCustom.contentTitle = custom.contentTitle;
                uiCustom.content = custom.content;
                uiCustom.link = custom.link;
                uiCustom.linkName = custom.linkName;
                uiBody = uiCustom;
                break;
            }
            case 100: {
                // Same fixed notice as the IM type-100 case, and it never reads the body.
                UITextInfo uiText = new UITextInfo();
                uiText.text = "由于您使用的版本过低，这条消息暂时不支持查看，请及时升级软件";
                uiBody = uiText;
                break;
            }
        }
        return uiBody;
    }

    /**
     * Builds an outgoing IMMessage from a UI message. Null input gives a plain IMMessage.
     * Otherwise the object comes from IMMessage.createIMMessage for the type, and only isGroup,
     * chatId, msgId, peerAppid, extension and body are set here. The UI message's sender, stamp,
     * status, uuid and nickname are not carried across.
     */
    public static IMMessage uiMsg2IMMsg(UIMessage uiMsg) {
        IMMessage imMsg;
        if (uiMsg == null) {
            imMsg = new IMMessage();
        } else {
            imMsg = IMMessage.createIMMessage(uiMsg.msgType);
            imMsg.isGroup = uiMsg.isGroup;
            imMsg.chatId = uiMsg.chatId;
            imMsg.msgId = uiMsg.msgId;
            imMsg.peerAppid = uiMsg.peerAppid;
            imMsg.extension = uiMsg.extension;
            // The body must match uiMsg.msgType. This direction does no video fallback and no type
            // remapping.
            imMsg.body = uiMsgBody2ImMsgBody(uiMsg.body, uiMsg.msgType);
        }

        return imMsg;
    }

    /**
     * Reverse of imMsgBody2UIMsgBody: it creates the IM object first, then casts the UI body.
     * There is no case 100 and no video-support check, so type 100 and any unlisted type return
     * null. A null body in a listed case fails on its first field read.
     */
    public static Object uiMsgBody2ImMsgBody(Object body, int msgType) {
        Object imBody = null;
        switch (msgType) {
            case 2: {
                IMAudioInfo imAudio = new IMAudioInfo();
                UIAudioInfo uiAudio = (UIAudioInfo) body;
                imAudio.codec = uiAudio.codec;
                imAudio.duration = uiAudio.duration;
                imAudio.filepath = uiAudio.filepath;
                imAudio.url = uiAudio.url;
                imAudio.token = uiAudio.token;

                imBody = imAudio;
                break;
            }
            case 11: {
                IMEmotionInfo imEmotion = new IMEmotionInfo();
                UIEmotionInfo uiEmotion = (UIEmotionInfo) body;
                imEmotion.category = uiEmotion.category;
                imEmotion.name = uiEmotion.name;
                imEmotion.type = uiEmotion.type;

                imBody = imEmotion;
                break;
            }
            case 12: {
                IMEventInfo imEvent = new IMEventInfo();
                UIEventInfo uiEvent = (UIEventInfo) body;
                imEvent.text = uiEvent.text;
                imEvent.type = uiEvent.type;

                imBody = imEvent;
                break;
            }
            case 8: {
                IMFileInfo imFile = new IMFileInfo();
                UIFileInfo uiFile = (UIFileInfo) body;
                imFile.format = uiFile.format;
                imFile.path = uiFile.path;
                imFile.name = uiFile.name;
                imFile.url = uiFile.url;
                imFile.size = uiFile.size;
                imFile.token = uiFile.token;

                imBody = imFile;
                break;
            }
            case 9: {
                IMGPSInfo imGps = new IMGPSInfo();
                UIGPSInfo uiGps = (UIGPSInfo) body;
                imGps.latitude = uiGps.latitude;
                imGps.longitude = uiGps.longitude;
                imGps.name = uiGps.name;
                imGps.imgUrl = uiGps.imgUrl;

                imBody = imGps;
                break;
            }
            case 4: {
                IMImageInfo imImage = new IMImageInfo();
                UIImageInfo uiImage = (UIImageInfo) body;
                imImage.thumbnailWidth = uiImage.thumbnailWidth;
                imImage.thumbnailHeight = uiImage.thumbnailHeight;
                imImage.thumbnailPath = uiImage.thumbnailPath;
                imImage.uploadOrigin = uiImage.uploadOrigin;
                imImage.localPath = uiImage.localPath;
                imImage.thumbnailUrl = uiImage.thumbnailUrl;
                imImage.normalUrl = uiImage.normalUrl;
                imImage.originUrl = uiImage.originUrl;
                imImage.type = uiImage.type;
                imImage.token = uiImage.token;
                imImage.originSize = uiImage.originSize;

                imBody = imImage;
                break;
            }
            case 6: {
                IMLinkInfo imLink = new IMLinkInfo();
                UILinkInfo uiLink = (UILinkInfo) body;
                imLink.content = uiLink.content;
                imLink.image = uiLink.image;
                imLink.link = uiLink.link;
                imLink.title = uiLink.title;

                imBody = imLink;
                break;
            }
            case 7: {
                IMMultiLinkInfo imMultiLink = new IMMultiLinkInfo();
                UIMultiLinkInfo uiMultiLinkInfo = (UIMultiLinkInfo) body;
                imMultiLink.content = uiMultiLinkInfo.content;
                imMultiLink.num = uiMultiLinkInfo.num;
                imBody = imMultiLink;
                break;
            }
            case 1: {
                // cipher_type is copied in both IM directions, so an IM text converted to
                // UITextInfo and back keeps it.
                UITextInfo uiText = (UITextInfo) body;
                IMTextInfo imText = new IMTextInfo();
                imText.bold = uiText.bold;
                imText.fontName = uiText.fontName;
                imText.fontSize = uiText.fontSize;
                imText.text = uiText.text;
                imText.cipher_type = uiText.cipher_type;
                imBody = imText;
                break;
            }
            case 10: {
                IMVCardInfo imVCard = new IMVCardInfo();
                UIVCardInfo uiVCard = (UIVCardInfo) body;
                imVCard.account = uiVCard.account;
                imVCard.name = uiVCard.name;
                imVCard.uid = uiVCard.uid;
                imVCard.type = uiVCard.type;
                imVCard.subtype = uiVCard.subtype;
                imBody = imVCard;
                break;
            }
            case 5: {
                IMCalendarInfo imCalendar = new IMCalendarInfo();
                UICalendarInfo uiCalendar = (UICalendarInfo) body;
                imCalendar.dtstart = uiCalendar.dtstart;
                imCalendar.dtend = uiCalendar.dtend;
                imCalendar.location = uiCalendar.location;
                imCalendar.summary = uiCalendar.summary;
                imCalendar.trigger = uiCalendar.trigger;
                imCalendar.participant = uiCalendar.participant;
                imCalendar.remark = uiCalendar.remark;
                imCalendar.calendarID = uiCalendar.calendarID;
                imBody = imCalendar;
                break;
            }
            case 3: {
                // No isSupportVideo check here, so the UI body for type 3 must already be a
                // UIVideoInfo.
                IMVideoInfo imVideo = new IMVideoInfo();
                UIVideoInfo uiVideo = (UIVideoInfo) body;
                imVideo.videoUrl = uiVideo.videoUrl;
                imVideo.screenshotUrl = uiVideo.screenshotUrl;
                imVideo.duration = uiVideo.duration;
                imVideo.videoPath = uiVideo.videoPath;
                imVideo.screenshotPath = uiVideo.screenshotPath;
                imVideo.size = uiVideo.size;
                imVideo.width = uiVideo.width;
                imVideo.height = uiVideo.height;
                imVideo.timestamp = uiVideo.timestamp;
                imVideo.token = uiVideo.token;
                imBody = imVideo;
                break;
            }
            case 13: {
                IMCustomInfo imCustom = new IMCustomInfo();
                UICustomInfo uiCustom = (UICustomInfo) body;
                imCustom.templateName = uiCustom.templateName;
                imCustom.contentTitle = uiCustom.contentTitle;
                imCustom.content = uiCustom.content;
                imCustom.link = uiCustom.link;
                imCustom.linkName = uiCustom.linkName;
                imBody = imCustom;
                break;
            }
        }
        return imBody;
    }

    /**
     * Reverses the field renames of pubMessageToUImessage: UI chatId becomes pubUid and
     * customerUid becomes peerUid, along with category and the converted body. Null input yields a
     * bare PubMessage. Other header fields are left as PubMessage.createIMMessage returns them.
     */
    public static PubMessage uiMsg2PubMsg(UIMessage uiMsg) {
        PubMessage pubMsg;
        if (uiMsg == null) {
            pubMsg = new PubMessage();
        } else {
            pubMsg = PubMessage.createIMMessage(uiMsg.msgType);
            pubMsg.category = uiMsg.category;
            pubMsg.pubUid = uiMsg.chatId;
            pubMsg.peerUid = uiMsg.customerUid;
            pubMsg.body = uiMsgBody2PubMsgBody(uiMsg.body, uiMsg.msgType);
        }

        return pubMsg;
    }

    /**
     * Same shape as uiMsgBody2ImMsgBody but builds Pub classes. Type 100 and unlisted types return
     * null, and each listed case needs a non-null UI body of the matching class.
     */
    public static Object uiMsgBody2PubMsgBody(Object body, int msgType) {
        Object pubBody = null;
        switch (msgType) {
            case 2: {
                PubAudioInfo pubAudio = new PubAudioInfo();
                UIAudioInfo uiAudio = (UIAudioInfo) body;
                pubAudio.codec = uiAudio.codec;
                pubAudio.duration = uiAudio.duration;
                pubAudio.filepath = uiAudio.filepath;
                pubAudio.url = uiAudio.url;
                pubAudio.token = uiAudio.token;
                pubBody = pubAudio;
                break;
            }
            case 11: {
                PubEmotionInfo pubEmotion = new PubEmotionInfo();
                UIEmotionInfo uiEmotion = (UIEmotionInfo) body;
                pubEmotion.category = uiEmotion.category;
                pubEmotion.name = uiEmotion.name;
                pubEmotion.type = uiEmotion.type;
                pubBody = pubEmotion;
                break;
            }
            case 12: {
                PubEventInfo pubEvent = new PubEventInfo();
                UIEventInfo uiEvent = (UIEventInfo) body;
                pubEvent.text = uiEvent.text;
                pubEvent.type = uiEvent.type;
                pubBody = pubEvent;
                break;
            }
            case 8: {
                PubFileInfo pubFile = new PubFileInfo();
                UIFileInfo uiFile = (UIFileInfo) body;
                pubFile.format = uiFile.format;
                pubFile.path = uiFile.path;
                pubFile.name = uiFile.name;
                pubFile.url = uiFile.url;
                pubFile.size = uiFile.size;
                pubFile.token = uiFile.token;
                pubBody = pubFile;
                break;
            }
            case 9: {
                PubGPSInfo pubGps = new PubGPSInfo();
                UIGPSInfo uiGps = (UIGPSInfo) body;
                pubGps.latitude = uiGps.latitude;
                pubGps.longitude = uiGps.longitude;
                pubGps.name = uiGps.name;
                pubGps.imgUrl = uiGps.imgUrl;
                pubBody = pubGps;
                break;
            }
            case 4: {
                PubImageInfo pubImage = new PubImageInfo();
                UIImageInfo uiImage = (UIImageInfo) body;
                pubImage.thumbnailWidth = uiImage.thumbnailWidth;
                pubImage.thumbnailHeight = uiImage.thumbnailHeight;
                pubImage.thumbnailPath = uiImage.thumbnailPath;
                pubImage.uploadOrigin = uiImage.uploadOrigin;
                pubImage.localPath = uiImage.localPath;
                pubImage.thumbnailUrl = uiImage.thumbnailUrl;
                pubImage.normalUrl = uiImage.normalUrl;
                pubImage.originUrl = uiImage.originUrl;
                pubImage.type = uiImage.type;
                pubImage.token = uiImage.token;
                pubImage.originSize = uiImage.originSize;

                pubBody = pubImage;
                break;
            }
            case 6: {
                PubLinkInfo pubLink = new PubLinkInfo();
                UILinkInfo uiLink = (UILinkInfo) body;
                pubLink.content = uiLink.content;
                pubLink.image = uiLink.image;
                pubLink.link = uiLink.link;
                pubLink.title = uiLink.title;
                pubBody = pubLink;
                break;
            }
            case 7: {
                PubMultiLinkInfo pubMultiLinkInfo = new PubMultiLinkInfo();
                UIMultiLinkInfo uiMultiLinkInfo = (UIMultiLinkInfo) body;
                pubMultiLinkInfo.content = uiMultiLinkInfo.content;
                pubMultiLinkInfo.num = uiMultiLinkInfo.num;
                pubBody = pubMultiLinkInfo;
                break;
            }
            case 1: {
                // Pub text gets only the text and the three font fields, matching what
                // pubMsgBody2UIMsgBody reads.
                PubTextInfo pubText = new PubTextInfo();
                UITextInfo uiText = (UITextInfo) body;
                pubText.bold = uiText.bold;
                pubText.fontName = uiText.fontName;
                pubText.fontSize = uiText.fontSize;
                pubText.text = uiText.text;
                pubBody = pubText;
                break;
            }
            case 10: {
                PubVCardInfo pubVCard = new PubVCardInfo();
                UIVCardInfo uiVCard = (UIVCardInfo) body;
                pubVCard.account = uiVCard.account;
                pubVCard.name = uiVCard.name;
                pubVCard.uid = uiVCard.uid;
                pubVCard.type = uiVCard.type;
                pubVCard.subtype = uiVCard.subtype;
                pubBody = pubVCard;
                break;
            }
            case 5: {
                PubCalendarInfo pubCalendar = new PubCalendarInfo();
                UICalendarInfo uiCalendar = (UICalendarInfo) body;
                pubCalendar.dtstart = uiCalendar.dtstart;
                pubCalendar.dtend = uiCalendar.dtend;
                pubCalendar.location = uiCalendar.location;
                pubCalendar.summary = uiCalendar.summary;
                pubCalendar.trigger = uiCalendar.trigger;
                pubCalendar.participant = uiCalendar.participant;
                pubCalendar.remark = uiCalendar.remark;
                pubCalendar.calendarID = uiCalendar.calendarID;
                pubBody = pubCalendar;
                break;
            }
            case 3: {
                PubVideoInfo pubVideo = new PubVideoInfo();
                UIVideoInfo uiVideo = (UIVideoInfo) body;
                pubVideo.videoUrl = uiVideo.videoUrl;
                pubVideo.videoPath = uiVideo.videoPath;
                pubVideo.screenshotUrl = uiVideo.screenshotUrl;
                pubVideo.screenshotPath = uiVideo.screenshotPath;
                pubVideo.duration = uiVideo.duration;
                pubVideo.timestamp = uiVideo.timestamp;
                pubVideo.size = uiVideo.size;
                pubVideo.width = uiVideo.width;
                pubVideo.height = uiVideo.height;
                pubVideo.token = uiVideo.token;
                pubBody = pubVideo;
                break;
            }
            case 13: {
                PubCustomInfo pubCustom = new PubCustomInfo();
                UICustomInfo uiCustom = (UICustomInfo) body;
                pubCustom.templateName = uiCustom.templateName;
                pubCustom.contentTitle = uiCustom.contentTitle;
                pubCustom.content = uiCustom.content;
                pubCustom.link = uiCustom.link;
                pubCustom.linkName = uiCustom.linkName;
                pubBody = pubCustom;
                break;
            }
        }
        return pubBody;
    }

    /**
     * Always returns a new list, empty when msgs is null. Order and size follow the input, and a
     * null element becomes a default UIMessage rather than null. Example: [m1, null] gives two
     * entries, the second an empty UIMessage.
     */
    public static ArrayList<UIMessage> imMessageList2UIMessageList(ArrayList<IMMessage> msgs) {
        ArrayList<UIMessage> ret = new ArrayList<UIMessage>();
        if (msgs != null) {
            for (IMMessage m : msgs) {
                ret.add(imMessageToUImessage(m));
            }
        }
        return ret;
    }

    /**
     * Same contract as imMessageList2UIMessageList: null gives an empty list, and each element,
     * null or not, yields one UIMessage.
     */
    public static ArrayList<UIMessage> pubMessageList2UIMessageList(ArrayList<PubMessage> ms) {
        ArrayList<UIMessage> ret = new ArrayList<UIMessage>();
        if (ms != null) {
            for (PubMessage m : ms) {
                ret.add(pubMessageToUImessage(m));
            }
        }
        return ret;
    }

    /**
     * Pub messages use different field names: pubUid fills chatId, type fills msgType and peerUid
     * fills customerUid. peerAppid, isGroup and groupName are not set on this path.
     */
    public static UIMessage pubMessageToUImessage(PubMessage rhs) {
        UIMessage lhs = new UIMessage();
        if (rhs != null) {
            lhs.chatId = rhs.pubUid;
            lhs.sender = rhs.sender;
            lhs.stamp = rhs.stamp;
            lhs.msgType = rhs.type;
            /*兼容小视频*/
            if (lhs.msgType == 3 && !PhoneHelper.isSupportVideo()) {
                // Same relabel as the IM path. pubMsgBody2UIMsgBody below is given rhs.type (3),
                // so its case 3 yields the matching UIEventInfo notice.
                lhs.msgType = 12;
            }
            lhs.msgStatus = rhs.msgStatus;
            lhs.fileStatus = rhs.fileStatus;
            lhs.msgUuid = rhs.msgUuid;
            lhs.fromNick = rhs.fromNick;
            lhs.msgId = rhs.msgId;
            lhs.body = pubMsgBody2UIMsgBody(rhs.body, rhs.type);
            lhs.category = rhs.category;
            lhs.customerUid = rhs.peerUid;
            lhs.extension = rhs.extension;
        }

        return lhs;
    }

    /**
     * Converts one menu node and, for container nodes, its whole subtree. Null input gives a
     * default UIPubMenuInfo.
     */
    public static UIPubMenuInfo pubMenu2UIPubMenu(PubMenu menu) {
        UIPubMenuInfo uiInfo = new UIPubMenuInfo();
        if (menu != null) {
            uiInfo.name = menu.name;
            uiInfo.type = menu.type;
            // Called on uiInfo.type, so a non-null menu needs a non-null type. A node typed "menu"
            // is treated as a container, and any other type passes its value through as the same
            // reference.
            if (uiInfo.type.equals("menu")) {
                ArrayList<UIPubMenuInfo> valuelist = new ArrayList<UIPubMenuInfo>();
                // The value of a "menu" node must be an ArrayList of PubMenu for this cast to
                // hold. Each child is converted by this same method, so nesting depth carries
                // over. Example: a "menu" node with two leaf children gives a UIPubMenuInfo whose
                // value is a new two-item list of leaf UIPubMenuInfo objects.
                for (PubMenu homeMenuInfo : (ArrayList<PubMenu>) menu.value) {
                    valuelist.add(pubMenu2UIPubMenu(homeMenuInfo));
                }
                uiInfo.value = valuelist;
            } else {
                uiInfo.value = menu.value;
            }
        }
        return uiInfo;
    }

    /**
     * Both branches create a new list, so null input gives an empty list. Each item goes through
     * pubMenu2UIPubMenu, which expands nested menus.
     */
    public static ArrayList<UIPubMenuInfo> pubMenuList2UIPubMenuList(ArrayList<PubMenu> list) {
        ArrayList<UIPubMenuInfo> ret;
        if (list == null) {
            ret = new ArrayList<UIPubMenuInfo>();
        } else {
            ret = new ArrayList<UIPubMenuInfo>();
            for (PubMenu mInfo : list) {
                ret.add(pubMenu2UIPubMenu(mInfo));
            }
        }
        return ret;
    }

    /**
     * Null list gives an empty result. Each entry is converted by pubChatList2UIChatlistInfo, so
     * every entry also makes two SDKManager lookups.
     */
    public static ArrayList<UIChatlistInfo> pubChatListInfos2UIChatlistInfos(
            ArrayList<PubChatList> list) {
        ArrayList<UIChatlistInfo> ret = new ArrayList<UIChatlistInfo>();
        if (list != null) {
            for (PubChatList c : list) {
                ret.add(pubChatList2UIChatlistInfo(c));
            }
        }

        return ret;
    }

    /**
     * Builds one chat-list row for a Pub conversation. The body is converted with list.type
     * through pubMsgBody2UIMsgBody. On a device without video support, a type-3 row therefore gets
     * an event notice body while chat.msgType keeps 3, since no type relabel happens here.
     */
    public static UIChatlistInfo pubChatList2UIChatlistInfo(PubChatList list) {
        UIChatlistInfo chat = new UIChatlistInfo();
        if (list != null) {
            // Categories 1 and 2 both map to chat list type 3, and category 3 maps to 4. Other
            // categories leave chatFormat at its default. IM entries use 1 and 2, so these
            // values keep Pub entries apart from IM ones.
            switch (list.category) {
                case 1:
                case 2:
                    chat.chatFormat = 3;
                    break;
                case 3:
                    chat.chatFormat = 4;
                    break;
                default:
                    break;
            }
            chat.msgType = list.type;
            chat.msgStatus = list.msgStatus;
            chat.unread = list.unread;
            chat.body = pubMsgBody2UIMsgBody(list.body, list.type);
            chat.fromNick = list.fromNick;
            chat.msgUuid = list.msgUuid;
            chat.chatId = list.pubUid;
            // peerUid goes to pub_kf_uid here, whereas pubMessageToUImessage puts the same field
            // into customerUid.
            chat.pub_kf_uid = list.peerUid;
            chat.sender = list.sender;
            chat.stamp = list.stamp;
            // Must come after chatId is assigned, because both lookups are keyed on it. Pub rows
            // read the notify setting with getPubNotify, while IM rows use getNotify.
            chat.topDialog = SDKManager.getInstance().getTopDialog(chat.chatId);
            chat.notify = SDKManager.getInstance().getPubNotify(chat.chatId);
        }

        return chat;
    }

    public static ArrayList<UIChatlistInfo> imChatListInfos2UIChatlistInfos(
            ArrayList<IMChatList> list) {
        ArrayList<UIChatlistInfo> ret = new ArrayList<UIChatlistInfo>();
        if (list != null) {
            for (IMChatList chatList : list) {
                ret.add(imChatList2UIChatlistInfo(chatList));
            }
        }

        return ret;
    }

    /**
     * IM counterpart of pubChatList2UIChatlistInfo. It uses msgType and chatId directly and also
     * copies groupName and peerAppid, which the Pub row does not set.
     */
    public static UIChatlistInfo imChatList2UIChatlistInfo(IMChatList list) {
        UIChatlistInfo chat = new UIChatlistInfo();
        if (list != null) {
            // Group chats get format 2 and one-to-one chats get 1.
            chat.chatFormat = list.isGroup ? (short) 2
                    : (short) 1;
            chat.msgType = list.msgType;
            chat.msgStatus = list.msgStatus;
            chat.unread = list.unread;
            // A type-100 row with a null body still gets the notice text. A type-3 row on a device
            // without video support gets an event body while msgType stays 3.
            chat.body = imMsgBody2UIMsgBody(list.body, list.msgType);
            chat.fromNick = list.fromNick;
            chat.msgUuid = list.msgUuid;
            chat.chatId = list.chatId;
            chat.sender = list.sender;
            chat.stamp = list.stamp;
            chat.groupName = list.groupName;
            chat.peerAppid = list.peerAppid;
            // Runs after chatId is set, because both settings are looked up by it. This row reads
            // notify through getNotify rather than getPubNotify.
            chat.topDialog = SDKManager.getInstance().getTopDialog(chat.chatId);
            chat.notify = SDKManager.getInstance().getNotify(chat.chatId);
        }

        return chat;
    }

}
