/*
 * Converts public-account messages between three forms: received protocol requests, the flat
 * PubMsgInfo record with generic content and reserve slots, and typed PubMessage or PubChatList
 * objects or outgoing protocol requests. On receive, a proto*MsgInfo method fills the header
 * fields, then transformToMsgInfoFromRecv reads the uri from the packet header and unpacks the
 * matching body into fixed slots. The reverse paths read those slots by msgtype 1 to 13:
 * transformToMsgInfoFromDB builds a PubMessage body, translate2ChatList builds a chat list body,
 * and transformMsgInfoFromDB marshals protocol bytes for msgInfo2PPubSendInfo and
 * msgInfo2PPubKFSendInfo. A slot written for one kind on receive is read back from the same slot
 * by the other switches, so moving a field in one switch needs the matching change in the others.
 * Every method is static and no state is kept; outgoing requests take app id and sender uid from
 * LoginMyInfo.
 */
package com.sankuai.xm.pub;

import android.util.Base64;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.pub.PPubAudioInfo;
import com.sankuai.xm.proto.pub.PPubBoardcastMsgReq;
import com.sankuai.xm.proto.pub.PPubBroadcastNotify;
import com.sankuai.xm.proto.pub.PPubCalendarInfo;
import com.sankuai.xm.proto.pub.PPubCustomInfo;
import com.sankuai.xm.proto.pub.PPubEmotionInfo;
import com.sankuai.xm.proto.pub.PPubEventInfo;
import com.sankuai.xm.proto.pub.PPubFileInfo;
import com.sankuai.xm.proto.pub.PPubGPSInfo;
import com.sankuai.xm.proto.pub.PPubImageInfo;
import com.sankuai.xm.proto.pub.PPubLinkInfo;
import com.sankuai.xm.proto.pub.PPubMultiLinkInfo;
import com.sankuai.xm.proto.pub.PPubSendMsgKFReq;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
import com.sankuai.xm.proto.pub.PPubTextInfo;
import com.sankuai.xm.proto.pub.PPubVCardInfo;
import com.sankuai.xm.proto.pub.PPubVideoInfo;
import com.sankuai.xm.pub.data.PubChatListInfo;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSendPacketInfo;
import com.sankuai.xm.pub.util.ImageUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder of static conversion helpers; the only field is the UNKNOWN_MSG_TYPE constant.
 */
public class PubMsgHelper {

    /**
     * Type code written into msgtype when transformToMsgInfoFromRecv meets a uri it has no case
     * for; none of the msgtype switches below has a case for it, so such records get no body and
     * marshal to null.
     */
    public static final int UNKNOWN_MSG_TYPE = 100;

    /**
     * 将收到的客服消息结构转换成消息实体
     *
     * @param msg     待转换消息
     * @param appId   appid
     * @param myuid   登录用户ID
     * @return 转换完成的消息实体
     */
    static public PubMsgInfo protoKFMsgInfo(PPubSendMsgKFReq msg, short appId, long myuid) {
        PubMsgInfo info = new PubMsgInfo();
        // Category 1 record built from a PPubSendMsgKFReq; pubUid comes straight from the request,
        // while direction, status and peerUid depend on whether the logged-in user sent it.
        info.category = 1;
        info.msgtype = msg.getType();
        info.msgId = msg.getMsgId();
        info.pubUid = msg.getPubUid();
        info.sender = msg.getSenderUid();
        info.sstamp = msg.getCts();
        // Own messages (sender == myuid) get dir 0, status 5 and the receiver as peer; anything
        // else gets dir 1, status 7 and the sender as peer, so peerUid names the other party.
        // Example: myuid 10, sender 10, receiver 20 gives peerUid 20; sender 20, receiver 10 also
        // gives peerUid 20.
        if (info.sender == myuid) {
            info.dir = 0;
            info.msgStatus = 5;
            info.peerUid = msg.getReceiverUid();
        } else {
            info.dir = 1;
            info.msgStatus = 7;
            info.peerUid = msg.getSenderUid();
        }
        // fileStatus starts at 0 for received messages; each of the four proto* builders does the
        // same.
        info.fileStatus = 0;
        info.fromName = msg.getFromName();
        info.msgUuid = msg.getMsgUuid();
        info.extension = msg.getExtension();

        // The body is decoded last, after msgtype is set, because the unknown-uri branch copies
        // msgtype into reserve32_1 before overwriting it with UNKNOWN_MSG_TYPE. The boolean result
        // is ignored here, so callers detect that case by msgtype == 100.
        transformToMsgInfoFromRecv(info, msg.getMessage());

        return info;
    }

    /**
     * 将1v1会话消息信息转换成消息实体
     *
     * @param msg     待转换消息
     * @param appId   appId
     * @param myuid   本地登录用户ID
     * @return 转换完成的消息实体
     */
    static public PubMsgInfo protoMsgInfo(PPubSendMsgReq msg, short appId,
                                          long myuid) {
        PubMsgInfo info = new PubMsgInfo();
        // Category 2 record for a PPubSendMsgReq; unlike the category 1 builder it never sets
        // peerUid, and the public account uid is taken from the request's from or to field.
        info.category = 2;
        info.msgtype = msg.getType();
        info.msgId = msg.getMsgId();
        info.sender = msg.getFromUid();
        info.sstamp = msg.getCts();

        // When the logged-in user sent it, the public account is the recipient (toUid); otherwise
        // the sender itself is the public account. Example: myuid 10, fromUid 10, toUid 500 gives
        // pubUid 500 and dir 0; fromUid 500 gives pubUid 500 and dir 1.
        if (info.sender == myuid) {
            info.dir = 0;
            info.msgStatus = 5;
            info.pubUid = msg.getToUid();
        } else {
            info.dir = 1;
            info.msgStatus = 7;
            info.pubUid = info.sender;
        }
        info.fileStatus = 0;
        info.fromName = msg.getFromName();
        info.msgUuid = msg.getMsgUuid();
        info.extension = msg.getExtension();
        transformToMsgInfoFromRecv(info, msg.getMessage());

        return info;
    }

    /**
     * 将广播消息转换成消息实体
     *
     * @param msg   待转换消息
     * @param appId appId
     * @param my    本地登录用户ID
     * @return 转换完成的消息实体
     */
    static public PubMsgInfo protoBC2MsgInfo(PPubBoardcastMsgReq msg,
                                             short appId, long my) {
        PubMsgInfo info = new PubMsgInfo();
        // Category 3 broadcasts are always recorded as incoming: dir 1 and status 7 are fixed
        // whatever the sender, and fromName is not copied.
        info.category = 3;
        info.msgtype = msg.getType();
        info.msgId = msg.getMsgId();
        info.sender = msg.getFromUid();
        info.sstamp = msg.getCts();
        info.dir = 1;
        info.msgStatus = 7;
        // The broadcasting account is the sender, so pubUid equals fromUid; peerUid is left unset.
        info.pubUid = info.sender;

        info.fileStatus = 0;
        info.msgUuid = msg.getMsgUuid();
        info.extension = msg.getExtension();
        transformToMsgInfoFromRecv(info, msg.getMessage());
        return info;
    }

    /**
     * 将广播通知消息转换成消息实体
     *
     * @param notify 待转换消息
     * @param appid  appid
     * @return 转换完成的消息实体
     */
    static public PubMsgInfo protoBCNotify2MsgInfo(PPubBroadcastNotify notify, short appid) {
        PubMsgInfo info = new PubMsgInfo();
        // Category 4 notify records carry only ids, direction and status: no msgtype, timestamp,
        // uuid or content is set and no body is decoded, so those fields keep whatever a new
        // PubMsgInfo holds.
        info.category = 4;
        info.msgId = notify.getMsgId();
        info.sender = notify.getFromUid();
        info.dir = 1;
        info.msgStatus = 7;
        info.pubUid = info.sender;

        info.fileStatus = 0;
        return info;
    }

    /**
     * chatlist实体转换
     */
    static public PubChatListInfo msgInfo2ChatListInfo(PubMsgInfo msg) {
        // Copies a message record into a chat list record field by field; the header fields keep
        // their names.
        PubChatListInfo ret = new PubChatListInfo();
        ret.category = msg.category;
        // unread is reset to 0, not taken from the message.
        ret.unread = 0;
        ret.msgtype = msg.msgtype;
        ret.msgId = msg.msgId;
        ret.pubUid = msg.pubUid;
        ret.peerUid = msg.peerUid;
        ret.sender = msg.sender;
        ret.sstamp = msg.sstamp;
        ret.msgStatus = msg.msgStatus;
        ret.fromName = msg.fromName;
        ret.msgUuid = msg.msgUuid;

        // Every content and reserve slot is copied as is, since translate2ChatList rebuilds the
        // chat body from these same slots by msgtype.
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
     * 收到的消息对象转换
     *
     * @param info 转换完成的消息实体
     * @param buf  待转换消息信息
     * @return 是否为未知类型消息
     */
    static public boolean transformToMsgInfoFromRecv(PubMsgInfo info, byte[] buf) {
        // Decodes a packed body and spreads its fields over info's generic slots; returns true
        // only from the default branch.
        boolean isUnKnowMsg = false;

        // ByteBuffer reads big-endian by default, so the header ints are taken in network byte
        // order. A null buf makes wrap throw NullPointerException, and fewer than 10 bytes makes
        // the reads below throw BufferUnderflowException; neither is caught here.
        ByteBuffer byteBuf = ByteBuffer.wrap(buf);
        // Length and version are read only to step past them; the buffer position is not used
        // afterwards, since each case hands the whole buf, header included, to unmarshall.
        byteBuf.getInt(); //包长度
        // Bytes 4 to 7 hold the uri that selects the body kind; msgtype is not consulted for
        // dispatch, so a packet whose uri and msgtype disagree is decoded by its uri.
        int uri = byteBuf.getInt();
        byteBuf.getShort();//version

        switch (uri) {
            // Each case builds the matching PPub*Info, unmarshalls the full buf into it and copies
            // its fields into the slots the readers expect for that kind.
            case 26869781: {
                PPubTextInfo text = new PPubTextInfo();
                text.unmarshall(buf);
                info.content_reserve1 = text.font_name; // 字体
                info.reserve32_1 = text.font_size; // 字体大小
                info.reserve32_2 = text.bold ? 1 : 0; // 加粗
                info.reserve32_3 = text.cipher_type; //加密类型

                // content holds the decoded text: getText turns cipher type 4 from Base64 into a
                // string and returns other types as sent, while reserve32_3 still records the type
                // the text arrived with.
                info.content = getText(text.cipher_type, text.text);
                break;
            }
            case 26869782: {
                PPubAudioInfo audio = new PPubAudioInfo();
                audio.unmarshall(buf);
                // content is the slot the readers treat as the local filepath, so it starts empty;
                // the remote url goes to content_reserve1.
                info.content = ""; // 本地地址
                info.content_reserve1 = audio.url; // 远程地址
                info.reserve32_1 = audio.duration; // 语音时间
                info.reserve32_2 = audio.codec; // 语音类型
                info.reserve_string3 = audio.token;
                break;
            }
            case 26869783: {
                PPubVideoInfo video = new PPubVideoInfo();
                video.unmarshall(buf);
                // Video keeps its two urls in content and content_reserve1 and leaves
                // content_reserve2 and content_reserve3 untouched; the readers take those two as
                // videoPath and screenshotPath.
                info.content = video.videoUrl; // 视频地址
                info.content_reserve1 = video.screenshotUrl; // 缩略图地址
                info.reserve32_1 = video.duration; // 视频长度
                info.reserve32_2 = video.size;// 视频大小
                info.reserve32_3 = video.width; // 视频宽度
                info.reserve32_4 = video.height; // 视频高度
                info.reserve64_1 = video.timestamp; // 时间戳
                info.reserve_string3 = video.token;
                break;
            }
            case 26869784: {
                PPubImageInfo img = new PPubImageInfo();
                img.unmarshall(buf);
                // For images content is read back as localPath and stays empty on receive;
                // thumbnail, normal and original urls fill content_reserve1 to content_reserve3 in
                // that order.
                info.content = "";
                info.content_reserve1 = img.thumbnail; // 缩略图下载路径
                info.content_reserve2 = img.normal; // 高清图下载路径
                info.content_reserve3 = img.original; // 原图下载路径
                info.reserve_string3 = img.token;
                info.reserve32_5 = img.originSize;
                // The type string is stored as an int code in reserve32_1 through ImageUtils, and
                // each reader turns it back with imageTypeInt2String.
                info.reserve32_1 = ImageUtils.imageTypeString2Int(img.type);
                break;
            }
            case 26869785: {
                PPubCalendarInfo calendarInfo = new PPubCalendarInfo();
                calendarInfo.unmarshall(buf);
                info.reserve64_1 = calendarInfo.dtstart;
                info.reserve64_2 = calendarInfo.dtend;
                info.reserve64_3 = calendarInfo.calendarID;
                info.content_reserve1 = calendarInfo.summary;
                info.content_reserve2 = calendarInfo.location;
                info.content_reserve3 = calendarInfo.trigger;
                info.reserve_string1 = calendarInfo.participant;
                info.reserve_string2 = calendarInfo.remark;
                break;
            }
            case 26869786: {
                PPubLinkInfo linkInfo = new PPubLinkInfo();
                linkInfo.unmarshall(buf);
                info.content = linkInfo.link; // 链接地址
                info.content_reserve1 = linkInfo.title;// 标题
                info.content_reserve2 = linkInfo.image; // 封面图地址
                info.content_reserve3 = linkInfo.content; // 文字摘要
                break;
            }
            case 26869787: { // 多图文
                PPubMultiLinkInfo multiLinkInfo = new PPubMultiLinkInfo();
                multiLinkInfo.unmarshall(buf);
                info.content = multiLinkInfo.content; // 多图文json串内容
                // The article list stays as the raw JSON string in content; only its count is
                // split out.
                info.reserve32_1 = multiLinkInfo.num;// 图文个数
                break;
            }
            case 26869788: {
                PPubFileInfo fileInfo = new PPubFileInfo();
                fileInfo.unmarshall(buf);
                info.content = ""; // 本地地址
                info.content_reserve1 = fileInfo.name; // 文件名称
                info.content_reserve2 = fileInfo.format; // 文件格式
                info.content_reserve3 = fileInfo.url; // 下载的远程地址
                info.reserve_string1 = fileInfo.id;
                info.reserve64_1 = fileInfo.size; // 文件长度
                info.reserve_string3 = fileInfo.token;
                break;
            }
            case 26869789: {
                PPubGPSInfo gps = new PPubGPSInfo();
                gps.unmarshall(buf);
                info.content_reserve1 = gps.name; // 位置信息
                // Coordinates are kept as the integers sent; transformToMsgInfoFromDB and
                // translate2ChatList divide them by 1,000,000, and transformMsgInfoFromDB sends
                // them back unchanged.
                info.reserve32_1 = gps.longitude; // 经度
                info.reserve32_2 = gps.latitude;// 纬度
                break;
            }
            case 26869790: {
                PPubVCardInfo vcard = new PPubVCardInfo();
                vcard.unmarshall(buf);
                info.content = "";
                info.content_reserve1 = vcard.name; // 名称
                info.content_reserve2 = vcard.account; // 账号
                info.reserve64_1 = vcard.uid;
                info.reserve32_1 = vcard.type; // 类型
                info.reserve32_2 = vcard.subtype; // 子类型
                break;
            }
            case 26869791: {
                PPubEmotionInfo emotionInfo = new PPubEmotionInfo();
                emotionInfo.unmarshall(buf);
                info.content = emotionInfo.name; // 表情名字
                info.content_reserve1 = emotionInfo.category;// 表情类别
                info.content_reserve2 = emotionInfo.type; // 表情类型
                break;
            }
            case 26869792: {
                PPubEventInfo eventInfo = new PPubEventInfo();
                eventInfo.unmarshall(buf);
                info.content = eventInfo.text; // 事件内容
                info.content_reserve1 = eventInfo.type; // 事件类型
                break;
            }
            case 26869793: {
                PPubCustomInfo customInfo = new PPubCustomInfo();
                customInfo.unmarshall(buf);
                info.content = customInfo.content; // 文字摘要
                info.content_reserve1 = customInfo.templateName; // 模板名
                info.content_reserve2 = customInfo.contentTitle; // 标题
                info.content_reserve3 = customInfo.link; // 可选链接
                info.reserve_string1 = customInfo.linkName; // 链接指向名
                break;
            }
            default: {
                // The original type code is saved first, so reserve32_1 holds the msgtype the
                // packet came with and msgtype becomes UNKNOWN_MSG_TYPE (100).
                info.reserve32_1 = info.msgtype;
                info.msgtype = UNKNOWN_MSG_TYPE;
                // The whole packet, header included, is stored as Base64 text; flag 2 is
                // Base64.NO_WRAP, so the string has no line breaks. Base64 output is ASCII, so the
                // default charset reads it as is.
                info.content = new String(Base64.encode(buf, 2));
                isUnKnowMsg = true;
                break;
            }
        }

        return isUnKnowMsg;
    }

    /**
     * Builds the typed body of a PubMessage from a stored record, reading the slots the receive
     * path wrote for each msgtype 1 to 13; for any other msgtype, including UNKNOWN_MSG_TYPE,
     * msg.body is not assigned.
     */
    static public void transformToMsgInfoFromDB(PubMessage msg, PubMsgInfo info) {
        switch (info.msgtype) {
            case 1: {
                PubTextInfo textInfo = new PubTextInfo();
                textInfo.text = info.content; // 文本内容
                textInfo.fontName = info.content_reserve1; // 字体
                textInfo.fontSize = info.reserve32_1; // 字体大小
                // Any nonzero reserve32_2 counts as bold, matching the 1 or 0 written on receive.
                textInfo.bold = info.reserve32_2 != 0; // 加粗
                msg.body = textInfo;
                break;
            }
            case 2: {
                PubAudioInfo audioInfo = new PubAudioInfo();
                audioInfo.filepath = info.content; // 本地地址
                // The slots are int while these audio fields are short, so a value outside -32768
                // to 32767 keeps only its low 16 bits; 40000 would become -25536.
                audioInfo.duration = (short) info.reserve32_1; // 语音时间
                audioInfo.codec = (short) info.reserve32_2; // 语音类型
                audioInfo.url = info.content_reserve1; // 远程地址
                audioInfo.token = info.reserve_string3;
                msg.body = audioInfo;
                break;
            }
            case 3: {
                PubVideoInfo videoInfo = new PubVideoInfo();
                videoInfo.videoUrl = info.content; // 视频地址
                videoInfo.screenshotUrl = info.content_reserve1; // 缩略图地址
                // videoPath and screenshotPath come from content_reserve2 and content_reserve3,
                // which the receive path does not write for video.
                videoInfo.videoPath = info.content_reserve2;
                videoInfo.screenshotPath = info.content_reserve3;
                videoInfo.duration = info.reserve32_1; // 视频长度
                videoInfo.size = info.reserve32_2;// 视频大小
                videoInfo.width = (short) info.reserve32_3; // 视频宽度
                videoInfo.height = (short) info.reserve32_4; // 视频高度
                videoInfo.timestamp = info.reserve64_1; // 时间戳
                videoInfo.token = info.reserve_string3;
                msg.body = videoInfo;
                break;
            }
            case 4: {
                PubImageInfo imageInfo = new PubImageInfo();
                // The image record also carries thumbnail size in reserve32_2 and reserve32_3 and
                // the thumbnail path in reserve_string1; the receive path does not fill these.
                imageInfo.thumbnailWidth = info.reserve32_2;
                imageInfo.thumbnailHeight = info.reserve32_3;
                imageInfo.thumbnailPath = info.reserve_string1;
                imageInfo.thumbnailUrl = info.content_reserve1;
                imageInfo.normalUrl = info.content_reserve2;
                imageInfo.originUrl = info.content_reserve3;
                imageInfo.localPath = info.content;
                imageInfo.token = info.reserve_string3;
                // Only the value 1 in reserve32_4 marks the origin as uploaded; 0 or any other
                // number reads as false.
                imageInfo.uploadOrigin = info.reserve32_4 == 1;
                imageInfo.originSize = info.reserve32_5;
                imageInfo.type = ImageUtils.imageTypeInt2String(info.reserve32_1);
                msg.body = imageInfo;
                break;
            }
            case 5: {
                PubCalendarInfo pubCalendarInfo = new PubCalendarInfo();
                pubCalendarInfo.dtstart = info.reserve64_1;
                pubCalendarInfo.dtend = info.reserve64_2;
                pubCalendarInfo.calendarID = info.reserve64_3;
                pubCalendarInfo.summary = info.content_reserve1;
                pubCalendarInfo.location = info.content_reserve2;
                pubCalendarInfo.trigger = info.content_reserve3;
                pubCalendarInfo.participant = info.reserve_string1;
                pubCalendarInfo.remark = info.reserve_string2;
                msg.body = pubCalendarInfo;
                break;
            }
            case 6: {
                PubLinkInfo linkInfo = new PubLinkInfo();
                linkInfo.title = info.content_reserve1; // 标题
                linkInfo.image = info.content_reserve2; // 封面图地址
                linkInfo.content = info.content_reserve3; // 文字摘要
                linkInfo.link = info.content; // 链接地址
                msg.body = linkInfo;
                break;
            }
            case 7: {  // 多图文
                PubMultiLinkInfo multiLinkInfo = new PubMultiLinkInfo();
                multiLinkInfo.num = (short) info.reserve32_1; // 图文个数
                multiLinkInfo.content = info.content; // 多图文json串内容
                msg.body = multiLinkInfo;
                break;
            }
            case 8: {
                PubFileInfo fileInfo = new PubFileInfo();
                fileInfo.path = info.content; // 本地地址
                fileInfo.name = info.content_reserve1; // 文件名称
                fileInfo.format = info.content_reserve2; // 文件格式
                // File size is kept as a long in reserve64_1 and narrowed to int, so sizes above
                // 2147483647 bytes wrap to negative values.
                fileInfo.size = (int) info.reserve64_1; // 文件长度
                fileInfo.url = info.content_reserve3; // 远程地址
                fileInfo.token = info.reserve_string3;
                msg.body = fileInfo;
                break;
            }
            case 9: {
                PubGPSInfo gpsInfo = new PubGPSInfo();
                gpsInfo.name = info.content_reserve1; // 位置信息
                // Dividing by the double 1000000.0 turns the scaled integer into a decimal value
                // with six places; for example 116397000 becomes 116.397 and -33868800 becomes
                // -33.8688.
                gpsInfo.longitude = info.reserve32_1 / 1000000.0; // 经度
                gpsInfo.latitude = info.reserve32_2 / 1000000.0; // 纬度
                msg.body = gpsInfo;
                break;
            }
            case 10: {
                PubVCardInfo vcardInfo = new PubVCardInfo();
                vcardInfo.uid = info.reserve64_1;
                vcardInfo.name = info.content_reserve1; // 名称
                vcardInfo.account = info.content_reserve2; // 账号
                vcardInfo.type = (short) info.reserve32_1; // 类型
                vcardInfo.subtype = (short) info.reserve32_2; // 子类型
                msg.body = vcardInfo;
                break;
            }
            case 11: {
                PubEmotionInfo emotionInfo = new PubEmotionInfo();
                emotionInfo.name = info.content; // 表情名字
                emotionInfo.category = info.content_reserve1; // 表情类别
                emotionInfo.type = info.content_reserve2; // 表情类型
                msg.body = emotionInfo;
                break;
            }
            case 12: {
                PubEventInfo eventInfo = new PubEventInfo();
                eventInfo.text = info.content; // 事件内容
                eventInfo.type = info.content_reserve1;// 事件类型
                msg.body = eventInfo;
                break;
            }
            case 13: {
                PubCustomInfo customInfo = new PubCustomInfo();
                customInfo.content = info.content; // 文字摘要
                customInfo.templateName = info.content_reserve1; // 模板名
                customInfo.contentTitle = info.content_reserve2; // 标题
                customInfo.link = info.content_reserve3; // 可选链接
                customInfo.linkName = info.reserve_string1; // 链接指向名
                msg.body = customInfo;
                break;
            }
        }
    }

    /**
     * Returns a fresh random (version 4) UUID in its 36-character hyphenated text form.
     */
    static public String getMsgUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 消息实体转换成IM Message
     *
     * @param info 待转换消息信息
     * @return 消息实体实体
     */
    static public PubMessage msgInfo2IMMessage(PubMsgInfo info) {
        // Copies the header fields of a stored record into a new PubMessage, then lets
        // transformToMsgInfoFromDB attach the typed body; sstamp becomes stamp and fromName
        // becomes fromNick.
        PubMessage msg = new PubMessage();
        msg.category = info.category;
        msg.pubUid = info.pubUid;
        msg.peerUid = info.peerUid;
        msg.sender = info.sender;
        msg.stamp = info.sstamp;
        msg.msgId = info.msgId;
        msg.msgStatus = info.msgStatus;
        msg.fileStatus = info.fileStatus;
        msg.type = info.msgtype;
        msg.msgId = info.msgId;
        msg.msgUuid = info.msgUuid;
        msg.fromNick = info.fromName;
        msg.extension = info.extension;

        // The body switch reads info.msgtype rather than msg.type, which was just copied from it,
        // so body and type agree.
        transformToMsgInfoFromDB(msg, info);
        return msg;
    }

    /**
     * ChatListInfo转换成PubChatList
     *
     * @param info 待转换消息信息
     * @return 消息实体实体
     */
    static public PubChatList translate2ChatList(PubChatListInfo info) {
        // Same header copy as msgInfo2IMMessage plus the unread count, but the chat list bodies
        // are slimmer: audio lacks url and token, video lacks token, file lacks url and token, and
        // image keeps only thumbnail path and type.
        PubChatList chat = new PubChatList();
        chat.category = info.category;
        chat.pubUid = info.pubUid;
        chat.peerUid = info.peerUid;
        chat.sender = info.sender;
        chat.stamp = info.sstamp;
        chat.msgId = info.msgId;
        chat.msgStatus = info.msgStatus;
        chat.type = info.msgtype;
        chat.msgUuid = info.msgUuid;
        chat.fromNick = info.fromName;
        chat.unread = info.unread;
        chat.extension = info.extension;

        // Dispatch uses the same msgtype values 1 to 13 as transformToMsgInfoFromDB; other values
        // leave chat.body unassigned.
        switch (info.msgtype) {
            case 1: {
                PubTextInfo textInfo = new PubTextInfo();
                textInfo.text = info.content; // 文本内容
                textInfo.fontName = info.content_reserve1; // 字体
                textInfo.fontSize = info.reserve32_1; // 字体大小
                textInfo.bold = info.reserve32_2 != 0; // 加粗
                chat.body = textInfo;
                break;
            }
            case 2: {
                PubAudioInfo audioInfo = new PubAudioInfo();
                audioInfo.filepath = info.content; // 本地地址
                audioInfo.duration = (short) info.reserve32_1; // 语音时间
                audioInfo.codec = (short) info.reserve32_2; // 语音类型
                chat.body = audioInfo;
                break;
            }
            case 3: {
                PubVideoInfo videoInfo = new PubVideoInfo();
                videoInfo.videoUrl = info.content; // 视频地址
                videoInfo.screenshotUrl = info.content_reserve1; // 缩略图地址
                videoInfo.videoPath = info.content_reserve2;
                videoInfo.screenshotPath = info.content_reserve3;
                videoInfo.duration = info.reserve32_1; // 视频长度
                videoInfo.size = info.reserve32_2;// 视频大小
                videoInfo.width = (short) info.reserve32_3; // 视频宽度
                videoInfo.height = (short) info.reserve32_4; // 视频高度
                videoInfo.timestamp = info.reserve64_1; // 时间戳
                chat.body = videoInfo;
                break;
            }
            case 4: {
                PubImageInfo imageInfo = new PubImageInfo();
                imageInfo.thumbnailPath = info.reserve_string1;
                imageInfo.type = ImageUtils.imageTypeInt2String(info.reserve32_1);
                chat.body = imageInfo;
                break;
            }
            case 5: {
                PubCalendarInfo pubCalendarInfo = new PubCalendarInfo();
                pubCalendarInfo.dtstart = info.reserve64_1;
                pubCalendarInfo.dtend = info.reserve64_2;
                pubCalendarInfo.calendarID = info.reserve64_3;
                pubCalendarInfo.summary = info.content_reserve1;
                pubCalendarInfo.location = info.content_reserve2;
                pubCalendarInfo.trigger = info.content_reserve3;
                pubCalendarInfo.participant = info.reserve_string1;
                pubCalendarInfo.remark = info.reserve_string2;
                chat.body = pubCalendarInfo;
                break;
            }
            case 6: {
                PubLinkInfo linkInfo = new PubLinkInfo();
                linkInfo.title = info.content_reserve1; // 标题
                linkInfo.image = info.content_reserve2; // 封面图地址
                linkInfo.content = info.content_reserve3; // 文字摘要
                linkInfo.link = info.content; // 链接地址
                chat.body = linkInfo;
                break;
            }
            case 7: {  // 多图文
                PubMultiLinkInfo multiLinkInfo = new PubMultiLinkInfo();
                multiLinkInfo.num = (short) info.reserve32_1; // 图文个数
                multiLinkInfo.content = info.content; // 多图文json串内容
                chat.body = multiLinkInfo;
                break;
            }
            case 8: {
                PubFileInfo fileInfo = new PubFileInfo();
                fileInfo.path = info.content; // 本地地址
                fileInfo.name = info.content_reserve1; // 文件名称
                fileInfo.format = info.content_reserve2; // 文件格式
                fileInfo.size = (int) info.reserve64_1; // 文件长度
                chat.body = fileInfo;
                break;
            }
            case 9: {
                PubGPSInfo gpsInfo = new PubGPSInfo();
                gpsInfo.name = info.content_reserve1; // 位置信息
                gpsInfo.longitude = info.reserve32_1 / 1000000.0; // 经度
                gpsInfo.latitude = info.reserve32_2 / 1000000.0; // 纬度
                chat.body = gpsInfo;
                break;
            }
            case 10: {
                PubVCardInfo vcardInfo = new PubVCardInfo();
                vcardInfo.uid = info.reserve64_1;
                vcardInfo.name = info.content_reserve1; // 名称
                vcardInfo.account = info.content_reserve2; // 账号
                vcardInfo.type = (short) info.reserve32_1; // 类型
                vcardInfo.subtype = (short) info.reserve32_2; // 子类型
                chat.body = vcardInfo;
                break;
            }
            case 11: {
                PubEmotionInfo emotionInfo = new PubEmotionInfo();
                emotionInfo.name = info.content; // 表情名字
                emotionInfo.category = info.content_reserve1; // 表情类别
                emotionInfo.type = info.content_reserve2; // 表情类型
                chat.body = emotionInfo;
                break;
            }
            case 12: {
                PubEventInfo eventInfo = new PubEventInfo();
                eventInfo.text = info.content; // 事件内容
                eventInfo.type = info.content_reserve1;// 事件类型
                chat.body = eventInfo;
                break;
            }
            case 13: {
                PubCustomInfo customInfo = new PubCustomInfo();
                customInfo.content = info.content; // 文字摘要
                customInfo.templateName = info.content_reserve1; // 模板名
                customInfo.contentTitle = info.content_reserve2; // 标题
                customInfo.link = info.content_reserve3; // 可选链接
                customInfo.linkName = info.reserve_string1; // 链接指向名
                chat.body = customInfo;
                break;
            }
        }
        return chat;
    }

    /**
     * 根据加密方式解密字符串
     *
     * @param cipher_type 加密类型
     * @param text        待解密字符串
     * @return 解密结果
     */
    static public String getText(short cipher_type, String text) {
        // Starting from the input means any cipher type without a case, not only 0, returns the
        // text unchanged.
        String ret = text;
        switch (cipher_type) {
            case 0: // 明文
                ret = text;
                break;
            case 4: // BASE64编码
                // Type 4 decodes with Base64.DEFAULT and builds the string with the platform
                // default charset; for example "aGVsbG8=" becomes "hello". Malformed input makes
                // Base64.decode throw IllegalArgumentException, which is not caught here or in
                // transformToMsgInfoFromRecv.
                byte[] dataBase64 = Base64.decode(text, Base64.DEFAULT);
                ret = new String(dataBase64);
                break;
        }
        return ret;
    }

    /**
     * 解析公共账号菜单配置信息
     *
     * @param value String类型
     * @return ArrayList<PubMenu> 解析得到的菜单树
     */
    static public ArrayList<PubMenu> parsePubMenuValue(String value) {
        // Parses a JSON array of menu items, each with string fields type, name and value. ret is
        // created lazily, so an empty array returns null rather than an empty list.
        ArrayList<PubMenu> ret = null;
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                PubMenu menu = new PubMenu();
                JSONObject item = array.getJSONObject(i);
                menu.type = item.getString("type");
                menu.name = item.getString("name");
                // For type "menu" the value is itself a JSON array encoded as a string and is
                // parsed by a recursive call into a nested list; other types keep value as a plain
                // string. If the nested string fails to parse, the inner call catches it and
                // returns null, so this item gets a null value while the outer list is still
                // built.
                if (menu.type.equals("menu")) {
                    menu.value = parsePubMenuValue(item.getString("value"));
                } else {
                    menu.value = item.getString("value");
                }
                if (ret == null) {
                    ret = new ArrayList<PubMenu>();
                }
                ret.add(menu);
            }
        } catch (Exception e) {
            PubLog.error("PubMsgHelper.parsePubMenuValue, ex=" + e.toString());
            ret = null;
        }

        return ret;
    }

    /**
     * 消息实体转换成消息包含信息体 PubSendPacketInfo
     *
     * @param info Msg消息体
     * @return PubSendPacketInfo  消息含有信息体
     */
    static public PubSendPacketInfo pubMsgInfo2PacketInfo(PubMsgInfo info) {
        // Collects the routing and header fields of a record for a send packet; peerUid becomes
        // receiverUid and sstamp becomes cts. No body bytes are produced here.
        PubSendPacketInfo pInfo = new PubSendPacketInfo();
        pInfo.category = info.category;
        pInfo.msgUuid = info.msgUuid;
        pInfo.pubUid = info.pubUid;
        pInfo.receiverUid = info.peerUid;
        pInfo.type = info.msgtype;
        pInfo.cts = info.sstamp;
        pInfo.extension = info.extension;
        pInfo.fromName = info.fromName;
        return pInfo;
    }

    /**
     * 消息实体转换成 PPubSendMsgReq数据
     *
     * @param info Msg消息体
     * @return PPubSendMsgReq 协议数据
     */
    static public PPubSendMsgReq msgInfo2PPubSendInfo(PubMsgInfo info) {
        // Builds a category 2 send request: app id and sender uid come from the LoginMyInfo
        // singleton at call time, not from the record, and msgId is set to 0.
        PPubSendMsgReq pubMsg = new PPubSendMsgReq();
        pubMsg.setAppId(LoginMyInfo.getInstance().getAppId());
        // Device type and direction are fixed at 1 for every request built here and in
        // msgInfo2PPubKFSendInfo.
        pubMsg.setDeviceType((byte) 1);
        pubMsg.setMsgUuid(info.msgUuid);
        pubMsg.setFromUid(LoginMyInfo.getInstance().getUid());
        pubMsg.setToUid(info.pubUid);
        pubMsg.setFromName(info.fromName);
        pubMsg.setType(info.msgtype);
        pubMsg.setCts(info.sstamp);
        pubMsg.setMsgId(0);
        pubMsg.setDirection((byte) 1);
        pubMsg.setExtension(info.extension);

        byte[] msg = null;
        // Body bytes come from transformMsgInfoFromDB; for a msgtype outside 1 to 13 that returns
        // null, and null is what setMessage receives.
        msg = transformMsgInfoFromDB(info);
        pubMsg.setMessage(msg);
        return pubMsg;
    }

    /**
     * 消息实体转换成 PPubSendMsgKFReq数据
     *
     * @param info Msg消息体
     * @return PPubSendMsgKFReq 协议数据
     */
    static public PPubSendMsgKFReq msgInfo2PPubKFSendInfo(PubMsgInfo info) {
        // Besides the public account this request also carries receiverUid taken from peerUid, and
        // the sender uid again comes from LoginMyInfo rather than info.sender.
        PPubSendMsgKFReq pubMsg = new PPubSendMsgKFReq();
        pubMsg.setAppId(LoginMyInfo.getInstance().getAppId());
        pubMsg.setDeviceType((byte) 1);
        pubMsg.setMsgUuid(info.msgUuid);
        pubMsg.setSenderUid(LoginMyInfo.getInstance().getUid());
        pubMsg.setFromName(info.fromName);
        pubMsg.setPubUid(info.pubUid);
        pubMsg.setReceiverUid(info.peerUid);
        pubMsg.setType(info.msgtype);
        pubMsg.setCts(info.sstamp);
        pubMsg.setDirection((byte) 1);
        pubMsg.setExtension(info.extension);
        pubMsg.setMsgId(0);

        byte[] msg = null;
        msg = transformMsgInfoFromDB(info);
        pubMsg.setMessage(msg);
        return pubMsg;
    }

    /**
     * 消息体转换为对应的发送数据结构
     *
     * @param info 待转换消息信息
     * @return 转换完成的对应消息实体
     */
    static public byte[] transformMsgInfoFromDB(PubMsgInfo info) {
        // Marshals the record's body into protocol bytes for msgtype 1 to 13 by filling the
        // matching PPub*Info from the slots the receive path wrote; any other msgtype returns
        // null.
        byte[] msg = null;
        switch (info.msgtype) {
            case 1: {
                PPubTextInfo textInfo = new PPubTextInfo();
                textInfo.text = info.content; // 文本内容
                textInfo.font_name = info.content_reserve1;//字体
                textInfo.font_size = info.reserve32_1;//字体大小
                textInfo.bold = info.reserve32_2 != 0; //加粗
                // cipher_type is not set on the text body, so content goes out as stored without
                // Base64 encoding by this method.
                textInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                msg = textInfo.marshall();
                break;
            }
            case 2: {
                PPubAudioInfo audio = new PPubAudioInfo();
                audio.setAppId(LoginMyInfo.getInstance().getAppId());
                audio.url = info.content_reserve1; // 远程地址
                audio.codec = (short) info.reserve32_2; // 语音类型
                audio.duration = (short) info.reserve32_1; // 语音时间
                // Audio takes its stamp from the message timestamp sstamp; the receive path does
                // not store audio.stamp in any slot.
                audio.stamp = info.sstamp;
                audio.token = info.reserve_string3;
                msg = audio.marshall();
                break;
            }
            case 3: {
                PPubVideoInfo videoInfo = new PPubVideoInfo();
                videoInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                videoInfo.videoUrl = info.content; // 视频地址
                videoInfo.screenshotUrl = info.content_reserve1; // 缩略图地址
                // Duration is narrowed to short here although the video readers keep it as int; a
                // value above 32767 wraps, for example 70000 becomes 4464.
                videoInfo.duration = (short) info.reserve32_1; // 视频长度
                videoInfo.size = info.reserve32_2;// 视频大小
                videoInfo.width = (short) info.reserve32_3; // 视频宽度
                videoInfo.height = (short) info.reserve32_4; // 视频高度
                videoInfo.timestamp = info.reserve64_1; // 时间戳
                videoInfo.token = info.reserve_string3;
                msg = videoInfo.marshall();
                break;
            }

            case 4: {
                PPubImageInfo imgInfo = new PPubImageInfo();
                imgInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                imgInfo.thumbnail = info.content_reserve1; // 缩略图下载路径
                imgInfo.normal = info.content_reserve2; // 高清图下载路径
                imgInfo.original = info.content_reserve3; // 原图下载路径
                imgInfo.token = info.reserve_string3;
                imgInfo.originSize = info.reserve32_5;
                // The wire type is the name from ImageUtils with an "image/" prefix, while the
                // stored form is the int code in reserve32_1.
                imgInfo.type = "image/" + ImageUtils.imageTypeInt2String(info.reserve32_1);
                msg = imgInfo.marshall();
                break;
            }

            case 5: {
                PPubCalendarInfo calendarInfo = new PPubCalendarInfo();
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
                break;
            }
            case 6: {
                PPubLinkInfo linkInfo = new PPubLinkInfo();
                linkInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                linkInfo.title = info.content_reserve1; // 标题
                linkInfo.image = info.content_reserve2; // 封面图地址
                linkInfo.content = info.content_reserve3; // 文字摘要
                linkInfo.link = info.content; // 链接地址
                msg = linkInfo.marshall();
                break;
            }
            case 7: {
                PPubMultiLinkInfo mlinkInfo = new PPubMultiLinkInfo();
                mlinkInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                mlinkInfo.num = (short) info.reserve32_1; // 图文个数
                mlinkInfo.content = info.content; // 多图文json串内容
                msg = mlinkInfo.marshall();
                break;
            }
            case 8: {
                PPubFileInfo fileInfo = new PPubFileInfo();
                fileInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                fileInfo.url = info.content_reserve3; // 远程地址
                fileInfo.id = info.reserve_string1;
                fileInfo.name = info.content_reserve1; // 文件名称
                fileInfo.format = info.content_reserve2; // 文件格式
                fileInfo.size = (int) info.reserve64_1; // 文件长度
                fileInfo.token = info.reserve_string3;
                msg = fileInfo.marshall();
                break;
            }
            case 9: {
                PPubGPSInfo gpsInfo = new PPubGPSInfo();
                gpsInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                // Coordinates go out as the raw stored integers, without the 1,000,000 scaling the
                // reader methods apply.
                gpsInfo.longitude = info.reserve32_1; // 经度
                gpsInfo.latitude = info.reserve32_2; // 纬度
                gpsInfo.name = info.content_reserve1; // 位置信息
                msg = gpsInfo.marshall();
                break;
            }
            case 10: {
                PPubVCardInfo vCardInfo = new PPubVCardInfo();
                vCardInfo.uid = info.reserve64_1;
                vCardInfo.name = info.content_reserve1; // 名称
                vCardInfo.account = info.content_reserve2; // 账号
                vCardInfo.type = (short) info.reserve32_1; // 类型
                vCardInfo.subtype = (short) info.reserve32_2; // 子类型
                msg = vCardInfo.marshall();
                break;
            }
            case 11: {
                PPubEmotionInfo emotionInfo = new PPubEmotionInfo();
                emotionInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                emotionInfo.category = info.content_reserve1; // 表情类别
                emotionInfo.type = info.content_reserve2; // 表情类型
                emotionInfo.name = info.content; // 表情名称
                msg = emotionInfo.marshall();
                break;
            }
            case 12: {
                PPubEventInfo eventInfo = new PPubEventInfo();
                eventInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                eventInfo.type = info.content_reserve1; // 事件类型
                eventInfo.text = info.content; // 事件文字
                msg = eventInfo.marshall();
                break;
            }
            case 13: {
                PPubCustomInfo customInfo = new PPubCustomInfo();
                customInfo.setAppId(LoginMyInfo.getInstance().getAppId());
                customInfo.templateName = info.content_reserve1;
                customInfo.contentTitle = info.content_reserve2;
                customInfo.link = info.content_reserve3;
                customInfo.content = info.content;
                customInfo.linkName = info.reserve_string1;
                msg = customInfo.marshall();
                break;
            }
        }
        return msg;
    }
}
