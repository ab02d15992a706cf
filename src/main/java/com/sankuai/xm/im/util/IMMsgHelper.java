/*
 * Converts instant-message records between three shapes: protocol packets on the wire, the flat
 * MsgInfo and ChatListInfo rows the client stores, and the IMMessage and IMChatList objects handed
 * to callers. Received packets go through proto2MsgInfo or grpMsg2MsgInfo, which fill the common
 * fields and then call transformToMsgInfoFromRecv to spread the typed payload over MsgInfo's
 * generic content and reserve columns. msgInfo2IMMessage and translate2ChatList read those same
 * columns back by msgtype, and transformMsgInfoFromDB marshalls them again for sending, so every
 * path must agree on which column holds which payload field. The current user's uid and app id
 * come from the LoginMyInfo singleton, and read state comes from DBService's sync-read table.
 */
package com.sankuai.xm.im.util;

import android.text.TextUtils;
import android.util.Base64;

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
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.IMSendPacketInfo;
import com.sankuai.xm.im.data.IMSyncReadItem;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.im.PIMAudioInfo;
import com.sankuai.xm.proto.im.PIMCalendarInfo;
import com.sankuai.xm.proto.im.PIMCancelGroupMsg;
import com.sankuai.xm.proto.im.PIMCancelMsg;
import com.sankuai.xm.proto.im.PIMCustomInfo;
import com.sankuai.xm.proto.im.PIMEmotionInfo;
import com.sankuai.xm.proto.im.PIMEventInfo;
import com.sankuai.xm.proto.im.PIMFileInfo;
import com.sankuai.xm.proto.im.PIMGPSInfo;
import com.sankuai.xm.proto.im.PIMImageInfo;
import com.sankuai.xm.proto.im.PIMLinkInfo;
import com.sankuai.xm.proto.im.PIMMultiLinkInfo;
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.im.PIMTextInfo;
import com.sankuai.xm.proto.im.PIMVCardInfo;
import com.sankuai.xm.proto.im.PIMVideoInfo;

import java.nio.ByteBuffer;

/**
 * Holds no state: every member is static, and each conversion builds and returns a new object per
 * call.
 */
public class IMMsgHelper {

    /**
     * transformToMsgInfoFromRecv writes this into msgtype for any payload uri it does not
     * recognise. No switch in msgInfo2IMMessage, translate2ChatList or transformMsgInfoFromDB has
     * a case for it, so such rows get no body and no outgoing payload bytes.
     */
    public static final int UNKNOWN_MSG_TYPE           = 100;  //未知消息

    /**
     * Builds a one-to-one MsgInfo from a received packet, using myUid to decide the direction. The
     * boolean returned by transformToMsgInfoFromRecv is not checked, so a packet with an unknown
     * payload still yields a MsgInfo, with msgtype replaced by UNKNOWN_MSG_TYPE.
     */
    public static MsgInfo proto2MsgInfo(PIMSendMsg msg, short headerAppid, long myUid) {
        MsgInfo info = new MsgInfo();

        //公共属性
        info.seqId = msg.getSeqId();
        info.category = 1; //单聊
        info.msgtype = msg.getType();
        info.msgId = msg.getMsgId();
        info.sender = msg.getFromUid();
        info.recver = msg.getToUid();
        // The packet's cts becomes sstamp, which later feeds ChatListInfo.sstamp, IMMessage.stamp
        // and the isRead comparison.
        info.sstamp = msg.getCts();

        // slId always names the other party, so synced own messages and received ones land in the
        // same conversation. With myUid 10, a packet 10→20 gets slId 20, and a packet 20→10 also
        // gets slId 20.
        if (info.sender == myUid) {
            //自己发的消息向自己同步，自己是发送方
            info.dir = 0;
            info.msgStatus = 5;
            info.slId = info.recver;
            // When we are the sender, the peer's app id travels in the packet itself. Otherwise
            // the caller's headerAppid is taken as the sender's app id.
            info.peerAppid = msg.getToAppId();
        } else {
            //其他人发送，自己是接收方
            info.dir = 1;
            info.msgStatus = 7;
            info.slId = info.sender;
            info.peerAppid = headerAppid;
        }
        // The file status always starts at 0 for a freshly received message.
        info.fileStatus = 0;

        info.fromName = msg.getFromName();
        info.msgUuid = msg.getMsgUuid();
        // The extension string is passed through untouched and is copied again by every later
        // conversion in this class.
        info.extension = msg.getExtension();

        //消息message数据
        transformToMsgInfoFromRecv(info, msg.getMessage());
        // By the time this returns, info.content and the reserve columns have already been filled
        // by transformToMsgInfoFromRecv, according to the payload uri.
        return info;
    }

    /**
     * Group counterpart of proto2MsgInfo. The conversation id is the group id in both directions,
     * so only dir and msgStatus depend on whether myUid is the sender.
     */
    public static MsgInfo grpMsg2MsgInfo(PIMSendGroupMsg msg, short headerAppid, long myUid) {
        MsgInfo info = new MsgInfo();

        //公共属性
        info.seqId = msg.getSeqId();
        info.category = 2; //群聊
        info.msgtype = msg.getType();
        info.msgId = msg.getMsgId();
        info.sender = msg.getFromUid();
        info.recver = msg.getToGuid();
        info.sstamp = msg.getCts();
        // recver and slId both hold the group id. Later, translate2ChatList uses recver as the
        // chat id for group rows.
        info.slId = msg.getToGuid();

        if (info.sender == myUid) {
            //自己发的消息向自己同步，自己是发送方
            info.dir = 0;
            info.msgStatus = 5;
        } else {
            //其他人发送，自己是接收方
            info.dir = 1;
            info.msgStatus = 7;

        }
        info.fileStatus = 0;

        info.fromName = msg.getFromName();
        // groupName is filled only on the group paths; one-to-one conversions leave it as the
        // MsgInfo was constructed.
        info.groupName = msg.getGroupName();
        info.msgUuid = msg.getMsgUuid();
        info.extension = msg.getExtension();

        //消息message数据
        transformToMsgInfoFromRecv(info, msg.getMessage());
        return info;
    }

    /**
     * 收取消息后转换，messageInfo中message二进制数据
     */
    public static boolean transformToMsgInfoFromRecv(MsgInfo info, byte[] msg) {
        // Returns true only in the default branch. The three reads below only look at the header:
        // a 4-byte length, a 4-byte uri that selects the payload class, and a 2-byte field. Each
        // case then passes the whole original array, not the advanced buffer, to unmarshall.
        // Fields a case does not write keep whatever values info already had.
        boolean isUnKnownMsg = false;

        // ByteBuffer reads big-endian by default. An array shorter than 10 bytes makes one of the
        // header reads throw BufferUnderflowException before any field of info is touched.
        ByteBuffer byteBuf = ByteBuffer.wrap(msg);
        byteBuf.getInt(); //len
        // This uri, not the packet's own type field, decides how the payload is parsed. The
        // msgtype already copied into info is left as it is unless the default branch runs.
        int uri = byteBuf.getInt();
        byteBuf.getShort();
        switch (uri) {
            case 26279945: {
                PIMTextInfo text = new PIMTextInfo();
                text.unmarshall(msg);
                // Text may arrive Base64-encoded, depending on cipher_type; contentDecode undoes
                // it, so the stored content is plain text.
                info.content = contentDecode(text.text, text.cipher_type);
                info.content_reserve1 = text.font_name;
                info.reserve32_1 = text.font_size;
                // Bold is stored as 1 or 0. Readers turn it back into a boolean with reserve32_2
                // != 0.
                info.reserve32_2 = text.bold ? 1 : 0;
                // The cipher type is kept in reserve32_3 so that transformMsgInfoFromDB can
                // re-encode the text the same way when it is sent again.
                info.reserve32_3 = text.cipher_type;
            }
            break;

            case 26279946: {
                PIMAudioInfo audio = new PIMAudioInfo();
                audio.unmarshall(msg);
                // Audio content is set to empty. msgInfo2IMMessage reads content as the local file
                // path, so a received audio message starts with no local path, and only url and
                // token locate it.
                info.content = "";
                info.content_reserve1 = audio.url;
                info.reserve32_1 = audio.duration;
                info.reserve32_2 = audio.codec;
                info.reserve_string3 = audio.token;
            }
            break;

            case 26279947: {
                PIMVideoInfo video = new PIMVideoInfo();
                video.unmarshall(msg);
                // For video, content holds the remote video URL, whereas for audio, image and file
                // messages content is read back as a local path.
                info.content = video.videoUrl;
                info.content_reserve1 = video.screenshotUrl;
                info.reserve32_1 = video.duration;
                info.reserve32_2 = video.size;
                info.reserve32_3 = video.width;
                info.reserve32_4 = video.height;
                info.reserve64_1 = video.timestamp;
                info.reserve_string3 = video.token;
            }
            break;

            case 26279948: {
                PIMImageInfo img = new PIMImageInfo();
                img.unmarshall(msg);
                // Image content is emptied, so IMImageInfo.localPath starts empty. The three URL
                // sizes go to content_reserve1..3, and reserve32_5 holds the original size.
                info.content = "";
                info.content_reserve1 = img.thumbnail;
                info.content_reserve2 = img.normal;
                info.content_reserve3 = img.original;
                info.reserve_string3 = img.token;
                info.reserve32_5 = img.originSize;
                // The type string is turned into an int column through ImageUtils. Readers map it
                // back with imageTypeInt2String, and transformMsgInfoFromDB adds an "image/"
                // prefix before sending.
                info.reserve32_1 = ImageUtils.imageTypeString2Int(img.type);
            }
            break;

            case 26279949: {
                PIMCalendarInfo calendarInfo = new PIMCalendarInfo();
                calendarInfo.unmarshall(msg);

                // Calendar times and id use the three 64-bit reserve columns; text fields use
                // content_reserve1..3 and reserve_string1..2.
                info.reserve64_1 = calendarInfo.dtstart;
                info.reserve64_2 = calendarInfo.dtend;
                info.reserve64_3 = calendarInfo.calendarID;
                info.content_reserve1 = calendarInfo.summary;
                info.content_reserve2 = calendarInfo.location;
                info.content_reserve3 = calendarInfo.trigger;
                info.reserve_string1 = calendarInfo.participant;
                info.reserve_string2 = calendarInfo.remark;
            }
            break;

            case 26279950: {
                PIMLinkInfo linkInfo = new PIMLinkInfo();
                linkInfo.unmarshall(msg);

                info.content = linkInfo.link;
                info.content_reserve1 = linkInfo.title;
                info.content_reserve2 = linkInfo.image;
                info.content_reserve3 = linkInfo.content;
            }
            break;

            case 26279951: {
                PIMMultiLinkInfo multiLinkInfo = new PIMMultiLinkInfo();
                multiLinkInfo.unmarshall(msg);

                // For multi-link messages, num is kept in reserve32_1, and readers narrow it to
                // short.
                info.content = multiLinkInfo.content;
                info.reserve32_1 = multiLinkInfo.num;
            }
            break;

            case 26279952: {
                PIMFileInfo fileInfo = new PIMFileInfo();
                fileInfo.unmarshall(msg);

                // For files, content is the local path (empty on receipt), the server id goes to
                // reserve_string1, and the size goes to the 64-bit reserve64_1.
                info.content = "";
                info.content_reserve1 = fileInfo.name;
                info.content_reserve2 = fileInfo.format;
                info.content_reserve3 = fileInfo.url;
                info.reserve_string1 = fileInfo.id;
                info.reserve64_1 = fileInfo.size;
                info.reserve_string3 = fileInfo.token;
            }
            break;

            case 26279953: {
                PIMGPSInfo gps = new PIMGPSInfo();
                gps.unmarshall(msg);

                info.content_reserve1 = gps.name;
                // Coordinates are stored exactly as the packet's integers. Only the readers divide
                // by 1,000,000, and transformMsgInfoFromDB sends the raw integers back.
                info.reserve32_1 = gps.longitude;
                info.reserve32_2 = gps.latitude;
            }
            break;

            case 26279954: {
                PIMVCardInfo vcard = new PIMVCardInfo();
                vcard.unmarshall(msg);

                info.content = "";
                info.content_reserve1 = vcard.name;
                info.content_reserve2 = vcard.account;
                // The card's uid needs 64 bits, so it goes to reserve64_1, while type and subtype
                // use int columns that readers narrow to short.
                info.reserve64_1 = vcard.uid;
                info.reserve32_1 = vcard.type;
                info.reserve32_2 = vcard.subtype;
            }
            break;

            case 26279955: {
                PIMEmotionInfo emotionInfo = new PIMEmotionInfo();
                emotionInfo.unmarshall(msg);
                // For emotions, the name goes to content, with category and type in
                // content_reserve1 and content_reserve2.
                info.content = emotionInfo.name;
                info.content_reserve1 = emotionInfo.category;
                info.content_reserve2 = emotionInfo.type;
            }
            break;
            case 26279956: {
                PIMEventInfo eventInfo = new PIMEventInfo();
                eventInfo.unmarshall(msg);

                // Event text goes to content. This is the same layout cancelMsg2MsgInfo uses for
                // its recall notice, so both read back through the type-12 branches.
                info.content = eventInfo.text;
                info.content_reserve1 = eventInfo.type;
            }
            break;
            case 26279965: {
                PIMCustomInfo customInfo = new PIMCustomInfo();
                customInfo.unmarshall(msg);

                // Custom messages use content plus three content_reserve columns and
                // reserve_string1 for the link name.
                info.content = customInfo.content;
                info.content_reserve1 = customInfo.templateName;
                info.content_reserve2 = customInfo.contentTitle;
                info.content_reserve3 = customInfo.link;
                info.reserve_string1 = customInfo.linkName;
            }
            break;

            default:
                //存储未知消息
                info.reserve32_1 = info.msgtype;
                info.msgtype = UNKNOWN_MSG_TYPE; //改为未知消息类型
                info.content = new String(Base64.encode(msg, Base64.NO_WRAP));
                isUnKnownMsg = true;
                break;
        }

        return isUnKnownMsg;
    }

    /**
     * Copies a stored message into a chat-list row and resets unread to 0. The key built here has
     * the same layout as getChatlistKey: slId 20, category 1 and peerAppid 3 give "20-1-3" on both
     * paths, so the two must change together. reserve32_5 and fileStatus are not copied.
     */
    public static ChatListInfo msgInfo2ChatListInfo(MsgInfo msg) {
        ChatListInfo ret = new ChatListInfo();

        ret.key = Long.toString(msg.slId) + "-" + Integer.toString(msg.category) + "-" + msg.peerAppid;
        ret.category = msg.category;
        ret.peerAppid = msg.peerAppid;
        ret.unread = 0;

        ret.msgtype = msg.msgtype;
        ret.msgId = msg.msgId;
        ret.sender = msg.sender;
        ret.recver = msg.recver;
        ret.sstamp = msg.sstamp;
        ret.msgStatus = msg.msgStatus;
        ret.fromName = msg.fromName;
        ret.groupName = msg.groupName;
        ret.msgUuid = msg.msgUuid;

        ret.content = msg.content;
        ret.content_reserve1 = msg.content_reserve1;
        ret.content_reserve2 = msg.content_reserve2;
        ret.content_reserve3 = msg.content_reserve3;

        ret.reserve_string1 = msg.reserve_string1;
        ret.reserve_string2 = msg.reserve_string2;
        ret.reserve_string3 = msg.reserve_string3;
        ret.reserve32_1 = msg.reserve32_1;
        ret.reserve32_2 = msg.reserve32_2;
        ret.reserve32_3 = msg.reserve32_3;
        ret.reserve32_4 = msg.reserve32_4;
        ret.reserve64_1 = msg.reserve64_1;
        ret.reserve64_2 = msg.reserve64_2;
        ret.reserve64_3 = msg.reserve64_3;

        ret.extension = msg.extension;

        return ret;
    }

    /**
     * Builds the caller-facing message: chatId is slId, isGroup is category == 2, and body is
     * chosen by msgtype. Any msgtype without a case, including UNKNOWN_MSG_TYPE, leaves body
     * unassigned.
     */
    public static IMMessage msgInfo2IMMessage(MsgInfo info) {
        IMMessage msg = new IMMessage();

        msg.isGroup = info.category == 2;
        msg.sender = info.sender;
        msg.chatId = info.slId;
        msg.peerAppid = info.peerAppid;
        msg.stamp = info.sstamp;
        msg.msgStatus = info.msgStatus;
        msg.fileStatus = info.fileStatus;
        msg.msgType = info.msgtype;
        msg.msgId = info.msgId;
        msg.msgUuid = info.msgUuid;

        msg.fromNick = info.fromName;
        msg.groupName = info.groupName;

        //拓展信息
        msg.extension = info.extension;

        switch (info.msgtype) {
            case 1: {
                IMTextInfo textInfo = new IMTextInfo();
                textInfo.text = info.content;
                textInfo.fontName = info.content_reserve1;
                textInfo.fontSize = info.reserve32_1;
                textInfo.bold = (info.reserve32_2 != 0);
                // The (short) casts keep only the low 16 bits. An int above 32767 in a reserve
                // column wraps negative; for example, 40000 becomes -25536.
                textInfo.cipher_type = (short) info.reserve32_3;

                msg.body = textInfo;
            }
            break;

            case 2: {
                IMAudioInfo audioInfo = new IMAudioInfo();
                // Audio filepath comes from content, which transformToMsgInfoFromRecv sets to
                // empty for received audio.
                audioInfo.filepath = info.content;
                audioInfo.duration = (short) info.reserve32_1;
                audioInfo.codec = (short) info.reserve32_2;
                audioInfo.url = info.content_reserve1;
                audioInfo.token = info.reserve_string3;

                msg.body = audioInfo;
            }
            break;

            case 3: {
                IMVideoInfo videoInfo = new IMVideoInfo();
                videoInfo.videoUrl = info.content;
                videoInfo.screenshotUrl = info.content_reserve1;
                videoInfo.videoPath = info.content_reserve2;
                videoInfo.screenshotPath = info.content_reserve3;
                videoInfo.duration = info.reserve32_1;
                videoInfo.size = info.reserve32_2;
                videoInfo.width = (short) info.reserve32_3;
                videoInfo.height = (short) info.reserve32_4;
                videoInfo.timestamp = info.reserve64_1;
                videoInfo.token = info.reserve_string3;

                msg.body = videoInfo;
            }
            break;

            case 4: {
                IMImageInfo imageInfo = new IMImageInfo();
                // Thumbnail size, thumbnail path and uploadOrigin come from reserve32_2,
                // reserve32_3, reserve_string1 and reserve32_4. transformToMsgInfoFromRecv does
                // not write these for images, so for a received image they carry whatever the
                // MsgInfo held before. uploadOrigin is true only when reserve32_4 is exactly 1.
                imageInfo.thumbnailHeight = info.reserve32_3;
                imageInfo.thumbnailWidth = info.reserve32_2;
                imageInfo.thumbnailPath = info.reserve_string1;
                imageInfo.thumbnailUrl = info.content_reserve1;
                imageInfo.normalUrl = info.content_reserve2;
                imageInfo.originUrl = info.content_reserve3;
                imageInfo.localPath = info.content;
                imageInfo.token = info.reserve_string3;
                imageInfo.originSize = info.reserve32_5;
                imageInfo.uploadOrigin = info.reserve32_4 == 1;
                imageInfo.type = ImageUtils.imageTypeInt2String(info.reserve32_1);

                msg.body = imageInfo;
            }
            break;

            case 5: {
                IMCalendarInfo calendarInfo = new IMCalendarInfo();
                calendarInfo.dtstart = info.reserve64_1;
                calendarInfo.dtend = info.reserve64_2;
                calendarInfo.calendarID = info.reserve64_3;
                calendarInfo.summary = info.content_reserve1;
                calendarInfo.location = info.content_reserve2;
                calendarInfo.trigger = info.content_reserve3;
                calendarInfo.participant = info.reserve_string1;
                calendarInfo.remark = info.reserve_string2;

                msg.body = calendarInfo;
            }
            break;

            case 6: {
                IMLinkInfo linkInfo = new IMLinkInfo();
                linkInfo.title = info.content_reserve1;
                linkInfo.image = info.content_reserve2;
                linkInfo.content = info.content_reserve3;
                linkInfo.link = info.content;

                msg.body = linkInfo;
            }
            break;

            case 7: {
                IMMultiLinkInfo multiLinkInfo = new IMMultiLinkInfo();
                multiLinkInfo.num = (short) info.reserve32_1;
                multiLinkInfo.content = info.content;

                msg.body = multiLinkInfo;
            }
            break;

            case 8: {
                IMFileInfo fileInfo = new IMFileInfo();
                fileInfo.path = info.content;
                fileInfo.name = info.content_reserve1;
                fileInfo.format = info.content_reserve2;
                // The 64-bit file size is narrowed to int. Values above Integer.MAX_VALUE wrap.
                fileInfo.size = (int) info.reserve64_1;

                fileInfo.url = info.content_reserve3;
                fileInfo.token = info.reserve_string3;

                msg.body = fileInfo;
            }
            break;

            case 9: {
                IMGPSInfo gpsInfo = new IMGPSInfo();
                // The stored integers are millionths of a degree, so dividing by 1,000,000 gives
                // degrees: 116397128 becomes 116.397128, and -33868820 becomes -33.86882.
                gpsInfo.longitude = (double) info.reserve32_1 / 1000000;
                gpsInfo.latitude = (double) info.reserve32_2 / 1000000;
                gpsInfo.name = info.content_reserve1;

                msg.body = gpsInfo;
            }
            break;

            case 10: {
                IMVCardInfo vcardInfo = new IMVCardInfo();
                vcardInfo.uid = info.reserve64_1;
                vcardInfo.name = info.content_reserve1;
                vcardInfo.account = info.content_reserve2;
                vcardInfo.type = (short) info.reserve32_1;
                vcardInfo.subtype = (short) info.reserve32_2;

                msg.body = vcardInfo;
            }
            break;

            case 11: {
                IMEmotionInfo emotionInfo = new IMEmotionInfo();
                emotionInfo.name = info.content;
                emotionInfo.category = info.content_reserve1;
                emotionInfo.type = info.content_reserve2;
                msg.body = emotionInfo;
            }
            break;
            case 12: {
                IMEventInfo eventInfo = new IMEventInfo();
                eventInfo.type = info.content_reserve1;
                eventInfo.text = info.content;
                msg.body = eventInfo;
            }
            break;
            case 13: {
                IMCustomInfo customInfo = new IMCustomInfo();
                customInfo.content = info.content;
                customInfo.templateName = info.content_reserve1;
                customInfo.contentTitle = info.content_reserve2;
                customInfo.link = info.content_reserve3;
                customInfo.linkName = info.reserve_string1;

                msg.body = customInfo;
            }
            break;

            default:
                break;
        }

        return msg;
    }

    /**
     * Builds a list entry from a chat-list row. It uses the same column layout as
     * msgInfo2IMMessage but fills fewer body fields for some types: audio has no url or token,
     * video has no token, images get only thumbnailPath and type, and files have no url or token.
     */
    public static IMChatList translate2ChatList(ChatListInfo info) {
        IMChatList chat = new IMChatList();

        chat.isGroup = info.category == 2;
        chat.peerAppid = info.peerAppid;
        chat.sender = info.sender;
        // recver is taken as the chat id first. This is right for group rows (the group id) and
        // for one-to-one rows we sent (the peer).
        chat.chatId = info.recver;
        //自己的消息， recver是对方id，属于单聊。
        if (!chat.isGroup && chat.sender != LoginMyInfo.getInstance().getUid()) {
            // For a one-to-one row sent by someone else, the peer is the sender. With a logged-in
            // uid of 10, a row 20→10 gives chatId 20, and a row 10→20 keeps 20. The result
            // therefore depends on who is logged in when this is called.
            chat.chatId = info.sender;
        }
        chat.stamp = info.sstamp;
        chat.msgStatus = info.msgStatus;
        chat.msgType = info.msgtype;
        chat.msgUuid = info.msgUuid;

        chat.fromNick = info.fromName;
        // Unlike msgInfo2ChatListInfo, which zeroes unread, this passes the row's stored unread
        // count through.
        chat.unread = info.unread;
        chat.groupName = info.groupName;

        chat.extension = info.extension;

        switch (info.msgtype) {
            case 1: {
                IMTextInfo textInfo = new IMTextInfo();
                textInfo.text = info.content;
                textInfo.fontName = info.content_reserve1;
                textInfo.fontSize = info.reserve32_1;
                textInfo.bold = (info.reserve32_2 != 0);
                textInfo.cipher_type = (short) info.reserve32_3;

                chat.body = textInfo;
            }
            break;

            case 2: {
                IMAudioInfo audioInfo = new IMAudioInfo();
                audioInfo.filepath = info.content;
                audioInfo.duration = (short) info.reserve32_1;
                audioInfo.codec = (short) info.reserve32_2;

                chat.body = audioInfo;
            }
            break;

            case 3: {
                IMVideoInfo videoInfo = new IMVideoInfo();
                videoInfo.videoUrl = info.content;
                videoInfo.screenshotUrl = info.content_reserve1;
                videoInfo.videoPath = info.content_reserve2;
                videoInfo.screenshotPath = info.content_reserve3;
                videoInfo.duration = info.reserve32_1;
                videoInfo.size = info.reserve32_2;
                videoInfo.width = (short) info.reserve32_3;
                videoInfo.height = (short) info.reserve32_4;
                videoInfo.timestamp = info.reserve64_1;

                chat.body = videoInfo;
            }
            break;

            case 4: {
                IMImageInfo imageInfo = new IMImageInfo();
                imageInfo.thumbnailPath = info.reserve_string1;
                imageInfo.type = ImageUtils.imageTypeInt2String(info.reserve32_1);

                chat.body = imageInfo;
            }
            break;

            case 5: {
                IMCalendarInfo calendarInfo = new IMCalendarInfo();
                calendarInfo.dtstart = info.reserve64_1;
                calendarInfo.dtend = info.reserve64_2;
                calendarInfo.calendarID = info.reserve64_3;
                calendarInfo.summary = info.content_reserve1;
                calendarInfo.location = info.content_reserve2;
                calendarInfo.trigger = info.content_reserve3;
                calendarInfo.participant = info.reserve_string1;
                calendarInfo.remark = info.reserve_string2;

                chat.body = calendarInfo;
            }
            break;

            case 6: {
                IMLinkInfo linkInfo = new IMLinkInfo();
                linkInfo.title = info.content_reserve1;
                linkInfo.image = info.content_reserve2;
                linkInfo.content = info.content_reserve3;
                linkInfo.link = info.content;

                chat.body = linkInfo;
            }
            break;

            case 7: {
                IMMultiLinkInfo multiLinkInfo = new IMMultiLinkInfo();
                multiLinkInfo.num = (short) info.reserve32_1;
                multiLinkInfo.content = info.content;

                chat.body = multiLinkInfo;
            }
            break;

            case 8: {
                IMFileInfo fileInfo = new IMFileInfo();
                fileInfo.path = info.content;
                fileInfo.name = info.content_reserve1;
                fileInfo.format = info.content_reserve2;
                fileInfo.size = (int) info.reserve64_1;

                chat.body = fileInfo;
            }
            break;

            case 9: {
                IMGPSInfo gpsInfo = new IMGPSInfo();
                gpsInfo.longitude = (double) info.reserve32_1 / 1000000;
                gpsInfo.latitude = (double) info.reserve32_2 / 1000000;
                gpsInfo.name = info.content_reserve1;

                chat.body = gpsInfo;
            }
            break;

            case 10: {
                IMVCardInfo vcardInfo = new IMVCardInfo();
                vcardInfo.uid = info.reserve64_1;
                vcardInfo.name = info.content_reserve1;
                vcardInfo.account = info.content_reserve2;
                vcardInfo.type = (short) info.reserve32_1;
                vcardInfo.subtype = (short) info.reserve32_2;

                chat.body = vcardInfo;
            }
            break;

            case 11: {
                IMEmotionInfo emotionInfo = new IMEmotionInfo();
                emotionInfo.name = info.content;
                emotionInfo.category = info.content_reserve1;
                emotionInfo.type = info.content_reserve2;
                chat.body = emotionInfo;
            }
            break;
            case 12: {
                IMEventInfo eventInfo = new IMEventInfo();
                eventInfo.type = info.content_reserve1;
                eventInfo.text = info.content;
                chat.body = eventInfo;
            }
            break;
            case 13: {
                IMCustomInfo customInfo = new IMCustomInfo();
                customInfo.content = info.content;
                customInfo.templateName = info.content_reserve1;
                customInfo.contentTitle = info.content_reserve2;
                customInfo.link = info.content_reserve3;
                customInfo.linkName = info.reserve_string1;

                chat.body = customInfo;
            }
            break;

            default:
                break;
        }

        return chat;
    }

    /**
     * Builds the outgoing one-to-one packet from a stored message. The app id comes from the
     * current login, not from the MsgInfo, and msgId is always sent as 0 rather than copied from
     * info. The payload bytes come from transformMsgInfoFromDB, which returns null for types it
     * has no case for.
     */
    public static PIMSendMsg msgInfo2PIMSendInfo(MsgInfo info) {
        PIMSendMsg imMsg = new PIMSendMsg();

        imMsg.setMsgUuid(info.msgUuid);
        imMsg.setAppId(LoginMyInfo.getInstance().getAppId());
        imMsg.setDeviceType((byte) 1);
        imMsg.setType(info.msgtype);
        imMsg.setFromName(info.fromName);
        imMsg.setFromUid(info.sender);
        imMsg.setToUid(info.recver);
        imMsg.setCts(info.sstamp);
        imMsg.setExtension(info.extension);

        imMsg.setMsgId(0L);
        // The peer's app id is sent as the destination app id. It is the same value proto2MsgInfo
        // reads back from toAppId when this user's own message is synced.
        imMsg.setToAppId(info.peerAppid);

        byte[] msg = transformMsgInfoFromDB(info);
        imMsg.setMessage(msg);

        return imMsg;
    }

    /**
     * Group version of msgInfo2PIMSendInfo: recver is sent as the group id, and no destination app
     * id is set.
     */
    public static PIMSendGroupMsg msgInfo2PIMGroupSendInfo(MsgInfo info) {
        PIMSendGroupMsg imMsg = new PIMSendGroupMsg();

        imMsg.setAppId(LoginMyInfo.getInstance().getAppId());
        imMsg.setMsgUuid(info.msgUuid);
        imMsg.setDeviceType((byte) 1);
        imMsg.setType(info.msgtype);
        imMsg.setFromName(info.fromName);
        imMsg.setGroupName(info.groupName);
        imMsg.setFromUid(info.sender);
        imMsg.setToGuid(info.recver);
        imMsg.setCts(info.sstamp);
        imMsg.setExtension(info.extension);

        imMsg.setMsgId(0L);

        byte[] msg = transformMsgInfoFromDB(info);

        imMsg.setMessage(msg);
        return imMsg;
    }

    /**
     * 数据库存储数据转换为MsgInfo的消息数据
     */
    public static byte[] transformMsgInfoFromDB(MsgInfo info) {
        // Marshalls the stored columns back into a typed payload, mirroring the column layout used
        // by transformToMsgInfoFromRecv. Returns null for any msgtype outside 1–13, including
        // UNKNOWN_MSG_TYPE, so the Base64 kept for an unknown message is never sent again.
        byte[] msg = null;

        switch (info.msgtype) {
            case 1: {
                PIMTextInfo textInfo = new PIMTextInfo();

                // Text is encoded with the cipher type saved in reserve32_3, the same value
                // contentDecode used on receipt, so a text round-trips unchanged.
                textInfo.text = contentEncode(info.content, info.reserve32_3);
                textInfo.font_name = info.content_reserve1;
                textInfo.font_size = info.reserve32_1;
                textInfo.bold = (info.reserve32_2 != 0);
                textInfo.cipher_type = (short) info.reserve32_3;

                textInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                msg = textInfo.marshall();
            }
            break;

            case 2: {
                PIMAudioInfo audio = new PIMAudioInfo();
                audio.setAppId(LoginMyInfo.getInstance().getAppId());
                audio.url = info.content_reserve1;
                audio.codec = (short) info.reserve32_2;
                audio.duration = (short) info.reserve32_1;
                // Audio also carries a stamp, taken from the message's sstamp. The receive path
                // does not read it back.
                audio.stamp = info.sstamp;
                audio.token = info.reserve_string3;

                msg = audio.marshall();
            }
            break;

            case 3: {
                PIMVideoInfo videoInfo = new PIMVideoInfo();
                videoInfo.setAppId(LoginMyInfo.getInstance().getAppId());

                videoInfo.videoUrl = info.content;
                videoInfo.screenshotUrl = info.content_reserve1;
                videoInfo.duration = (short) info.reserve32_1;
                videoInfo.size = info.reserve32_2;
                videoInfo.width = (short) info.reserve32_3;
                videoInfo.height = (short) info.reserve32_4;
                videoInfo.timestamp = info.reserve64_1;
                videoInfo.token = info.reserve_string3;

                msg = videoInfo.marshall();
            }
            break;

            case 4: {
                PIMImageInfo imgInfo = new PIMImageInfo();
                imgInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                imgInfo.thumbnail = info.content_reserve1;
                imgInfo.normal = info.content_reserve2;
                imgInfo.original = info.content_reserve3;
                imgInfo.token = info.reserve_string3;
                imgInfo.originSize = info.reserve32_5;
                // The wire type is "image/" plus the name ImageUtils gives for the int stored in
                // reserve32_1.
                imgInfo.type = "image/" + ImageUtils.imageTypeInt2String(info.reserve32_1);
                msg = imgInfo.marshall();
            }
            break;

            case 5: {
                PIMCalendarInfo calendarInfo = new PIMCalendarInfo();
                calendarInfo.setAppId(LoginMyInfo.getInstance().getAppId());

                calendarInfo.dtstart = info.reserve64_1;
                calendarInfo.dtend = info.reserve64_2;
                calendarInfo.calendarID = info.reserve64_3;
                calendarInfo.summary = info.content_reserve1;
                calendarInfo.location = info.content_reserve2;
                calendarInfo.trigger = info.content_reserve3;
                calendarInfo.participant = info.reserve_string1;
                calendarInfo.remark = info.reserve_string2;

                msg = calendarInfo.marshall();
            }
            break;

            case 6: {
                PIMLinkInfo linkInfo = new PIMLinkInfo();
                linkInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                linkInfo.title = info.content_reserve1;
                linkInfo.image = info.content_reserve2;
                linkInfo.content = info.content_reserve3;
                linkInfo.link = info.content;
                msg = linkInfo.marshall();
            }
            break;

            case 7:
                PIMMultiLinkInfo mlinkInfo = new PIMMultiLinkInfo();
                mlinkInfo.setAppId(LoginMyInfo.getInstance().getAppId());

                mlinkInfo.num = (short) info.reserve32_1;
                mlinkInfo.content = info.content;
                msg = mlinkInfo.marshall();
                break;

            case 8: {
                PIMFileInfo fileInfo = new PIMFileInfo();
                fileInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                fileInfo.url = info.content_reserve3;
                fileInfo.id = info.reserve_string1;
                fileInfo.name = info.content_reserve1;
                fileInfo.format = info.content_reserve2;
                fileInfo.size = (int) info.reserve64_1;
                fileInfo.token = info.reserve_string3;

                msg = fileInfo.marshall();
            }
            break;

            case 9: {
                PIMGPSInfo gpsInfo = new PIMGPSInfo();
                gpsInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                // The coordinates go out as the stored integers, with no scaling, matching how
                // they were stored on receipt.
                gpsInfo.longitude = info.reserve32_1;
                gpsInfo.latitude = info.reserve32_2;
                gpsInfo.name = info.content_reserve1;

                msg = gpsInfo.marshall();
            }
            break;

            case 10: {
                PIMVCardInfo vCardInfo = new PIMVCardInfo();
                // Unlike the other cases, this one does not set an app id on the payload before
                // marshalling.
                vCardInfo.uid = info.reserve64_1;
                vCardInfo.name = info.content_reserve1;
                vCardInfo.account = info.content_reserve2;
                vCardInfo.type = (short) info.reserve32_1;
                vCardInfo.subtype = (short) info.reserve32_2;

                msg = vCardInfo.marshall();
            }
            break;

            case 11: {
                PIMEmotionInfo emotionInfo = new PIMEmotionInfo();
                emotionInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                emotionInfo.category = info.content_reserve1;
                emotionInfo.type = info.content_reserve2;
                emotionInfo.name = info.content;

                msg = emotionInfo.marshall();
            }
            break;
            case 12: {
                PIMEventInfo eventInfo = new PIMEventInfo();
                eventInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                eventInfo.type = info.content_reserve1;
                eventInfo.text = info.content;

                msg = eventInfo.marshall();
            }
            break;
            case 13: {
                PIMCustomInfo customInfo = new PIMCustomInfo();
                customInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                customInfo.templateName = info.content_reserve1;
                customInfo.contentTitle = info.content_reserve2;
                customInfo.link = info.content_reserve3;
                customInfo.content = info.content;
                customInfo.linkName = info.reserve_string1;

                msg = customInfo.marshall();
            }
            break;

            // msg stays null here, so callers get a packet with no payload bytes.
            default:
                break;
        }

        return msg;
    }

    /**
     * Returns true only when the sync-read table exists and holds a record for this conversation
     * whose rstamp is strictly greater than stamp. With rstamp 2000, a stamp of 1999 is read, a
     * stamp of 2000 is not, and a missing table or record gives false.
     */
    public static boolean isRead(long chatId, int chatType, short peerAppid, long stamp) {
        boolean ret = false;
        if (DBService.getInstance().getSyncReadTable() != null) {
            IMSyncReadItem item = DBService.getInstance().getSyncReadTable().getSyncItem(chatId, chatType, peerAppid);
            if (item != null && item.rstamp > stamp) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Builds the same key layout as msgInfo2ChatListInfo: sid 20, category 2 and toAppid 0 give
     * "20-2-0".
     */
    public static String getChatlistKey(long sid, int category, short toAppid) {
        String key = Long.toString(sid) + "-" + Integer.toString(category);
        key = key + "-" + Short.toString(toAppid);
        return key;
    }

    /**
     * Unlike the chat-list key, this key has no category, so slId 20 with peerAppid 3 gives "20-3"
     * whether the chat is one-to-one or a group.
     */
    public static String getMsgCacheKey(long slId, short peerAppid) {
        String key = Long.toString(slId) + "-" + Short.toString(peerAppid);
        return key;
    }

    /**
     * Returns 2 for a group and 1 otherwise, the same values stored in MsgInfo.category and tested
     * by category == 2 elsewhere.
     */
    public static int getChatType(boolean isGroup) {
        return isGroup ? 2 : 1;
    }

    /**
     * Copies only the routing and header fields. No payload columns or bytes are carried.
     */
    public static IMSendPacketInfo msgInfo2PacketInfo(MsgInfo info) {
        IMSendPacketInfo sInfo = new IMSendPacketInfo();
        sInfo.msgUuid = info.msgUuid;
        sInfo.receiverChatId = info.recver;
        sInfo.receiverAppId = info.peerAppid;
        sInfo.fromUid = info.sender;
        sInfo.fromName = info.fromName;
        sInfo.groupName = info.groupName;
        sInfo.type = info.msgtype;
        sInfo.cts = info.sstamp;
        sInfo.extension = info.extension;

        return sInfo;
    }

    /**
     * Turns a one-to-one recall packet into a local notice row with msgtype 12. msgInfo2IMMessage
     * then builds an IMEventInfo whose text is the notice: "You recalled a message" when the
     * current user sent it, and otherwise the sender's fromName followed by "recalled a message".
     */
    public static MsgInfo cancelMsg2MsgInfo(PIMCancelMsg msg) {
        MsgInfo info = new MsgInfo();
        //公共属性
        info.msgUuid = msg.getMsgUuid();
        info.msgId = msg.getMsgId();
        info.sstamp = msg.getCts();
        info.sender = msg.getFromUid();
        info.recver = msg.getToUid();
        info.peerAppid = msg.getToAppId();
        info.fromName = msg.getFromName();

        info.category = 1;
        info.msgtype = 12;
        info.msgStatus = 15;

        // Direction is decided against the logged-in uid, not a parameter as in proto2MsgInfo. As
        // there, slId is set to the other party.
        if (info.sender == LoginMyInfo.getInstance().getUid()) {
            //发送者是自己
            info.dir = 0;
            info.slId = info.recver;
            info.content = "你撤回了一条消息";
        } else {
            //接受者是自己
            info.dir = 1;
            info.slId = info.sender;
            info.content = info.fromName + "撤回了一条消息";
        }
        info.fileStatus = 0;
        info.extension = msg.getExtension();
        info.flag = -1;
        return info;
    }

    /**
     * Group version of cancelMsg2MsgInfo: the conversation id is the group id in both directions,
     * and peerAppid is fixed at 0.
     */
    public static MsgInfo cancelGrpMsg2MsgInfo(PIMCancelGroupMsg msg) {
        MsgInfo info = new MsgInfo();
        //公共属性
        info.msgUuid = msg.getMsgUuid();
        info.msgId = msg.getMsgId();
        info.sstamp = msg.getCts();
        info.sender = msg.getFromUid();
        info.recver = msg.getToGuid();
        info.slId = msg.getToGuid();
        info.peerAppid = 0;
        info.fromName = msg.getFromName();

        info.category = 2;
        info.msgtype = 12;
        info.msgStatus = 15;

        if (info.sender == LoginMyInfo.getInstance().getUid()) {
            //发送者是自己
            info.dir = 0;
            info.content = "你撤回了一条消息";
        } else {
            //接受者是自己
            info.dir = 1;
            info.content = info.fromName + "撤回了一条消息";
        }
        info.fileStatus = 0;
        info.groupName = msg.getGroupName();
        info.extension = msg.getExtension();
        info.flag = -1;
        return info;
    }


    /**
     * 根据加密类型加密
     */
    public static String contentEncode(String content, int cipher_type) {
        // Null or empty content is returned unchanged. For cipher types 1 to 4, the bytes in the
        // platform's default charset are Base64-encoded on one line; any other type, including 0,
        // leaves the text as is. For example, "hi" with type 1 becomes "aGk=".
        if(!TextUtils.isEmpty(content)) {
            switch (cipher_type){
                case 1:
                case 2:
                case 3:
                case 4:
                    content = Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
            }
        }
        return content;
    }

    /**
     * 根据加密类型解密
     */
    public static String contentDecode(String content, int cipher_type) {
        // Inverse of contentEncode: for cipher types 1 to 4, "aGk=" becomes "hi" again. Content
        // that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which
        // propagates out of transformToMsgInfoFromRecv.
        if(!TextUtils.isEmpty(content)) {
            switch (cipher_type){
                case 1:
                case 2:
                case 3:
                case 4:
                    content = new String(Base64.decode(content, Base64.NO_WRAP));
            }
        }
        return content;
    }
}
