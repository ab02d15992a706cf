/*
 * Holds one chat message for the UI layer: routing and state fields such as chat id, sender,
 * stamp, type, status and group flag, plus a body object whose class depends on msgType. Each
 * static factory calls createUIMessage to set the type code from MsgType, then creates the
 * matching body class, fills it from its arguments and stores it in body. Code that reads body
 * must cast it according to msgType; for example, MSG_TYPE_AUDIO (2) carries a UIAudioInfo. Fields
 * a factory does not set keep their defaults: zero numbers, empty strings and category 1.
 */
package com.sankuai.xm.ui.adapter;

import java.io.File;

public class UIMessage {

    public short peerAppid = 0;
    public long chatId = 0;               // p2p:对端帐号, 群:群ID
    public long sender = 0;               // 发送者id
    public long stamp = 0;
    public int msgType = 0;
	public int msgStatus = 0;
	public int fileStatus = 0;
	public long msgId = 0; //消息ID
    public String msgUuid = ""; //消息UUID
    public String fromNick = "";
    public String extension = "";

    //消息正文，根据具体的消息类型，分别为下述body
    public Object body = null;
    public boolean isGroup = false;
    public String groupName = "";          //群名称
    /**
     * The default 1 equals UIConst.MsgCategory.PERSONAL; isGroup is a separate flag, and nothing
     * here keeps the two in step.
     */
    public int category = 1;               //消息类别
    public long customerUid = 0;

    /**
     * Sets only msgType and does not check that the value is a known MsgType code; body stays
     * null.
     */
    public static UIMessage createUIMessage(int msgType) {

        UIMessage msg = new UIMessage();
        msg.msgType = msgType;
        return msg;
    }

    public static UIMessage createTextUIMessage(String txt) {
        UIMessage msg = createUIMessage(MsgType.MSG_TYPE_TEXT);
        // Only text is set; fontName stays null, fontSize 0, bold false and cipher_type 0.
        UITextInfo body = new UITextInfo();
        body.text = txt;
        msg.body = body;
        return msg;
    }

    //创建语音消息
    public static UIMessage createVoiceUIMessage(String filepath, short codec, short duration) {
        UIMessage msg = createUIMessage(MsgType.MSG_TYPE_AUDIO);
        UIAudioInfo body = new UIAudioInfo();
        body.filepath = filepath;
        body.codec = codec;
        body.duration = duration;
        msg.body = body;
        return msg;
    }

    public static UIMessage createImgUIMessage(String filepath, boolean uploadOrigin){
        UIMessage msg = createUIMessage(MsgType.MSG_TYPE_IMAGE);
        UIImageInfo imgBody = new UIImageInfo();
        imgBody.localPath = filepath;
        imgBody.uploadOrigin = uploadOrigin;
        // filepath must not be null, because new File(null) throws a NullPointerException.
        File file = new File(filepath);
        // File.length() returns 0 for a missing file, so a bad path gives 0 rather than an error;
        // otherwise the size is whole KB, truncated, so a 2,500-byte file gives 2.
        imgBody.originSize = (int) (file.length()/1024);
        msg.body = imgBody;
        return msg;
    }

    public static UIMessage createVideoUIMessage(String videoFilePath, String screenshotFilePath,
                                                 long timestamp, int duration, short width, short height, int size) {

        // Only the local paths and metadata are filled, so videoUrl, screenshotUrl and token stay
        // null.
        UIVideoInfo uiVideoInfo = new UIVideoInfo();
        uiVideoInfo.videoPath = videoFilePath;
        uiVideoInfo.screenshotPath = screenshotFilePath;
        uiVideoInfo.timestamp = timestamp;
        uiVideoInfo.duration = duration;
        uiVideoInfo.width = width;
        uiVideoInfo.height = height;
        uiVideoInfo.size = size;

        UIMessage msg = createUIMessage(MsgType.MSG_TYPE_VIDEO);
        msg.body = uiVideoInfo;
        return msg;
    }

    //贴图的消息构建
    public static UIMessage createEmotionUIMessage(String category, String type, String name) {
        UIMessage msgBean = createUIMessage(MsgType.MSG_TYPE_EMOTION);
        UIEmotionInfo emotion = new UIEmotionInfo();
        emotion.category = category;
        emotion.type = type;
        emotion.name = name;
        msgBean.body = emotion;
        return msgBean;
    }

    //日程的消息构建
    public static UIMessage createCalendarUIMessage(long dtstart, long dtend, String summary, String location, String trigger) {
        UIMessage msgBean = createUIMessage(MsgType.MSG_TYPE_CALENDAR);
        UICalendarInfo calendar = new UICalendarInfo();
        calendar.dtstart = dtstart;
        calendar.dtend = dtend;
        calendar.summary = summary;
        calendar.location = location;
        calendar.trigger = trigger;
        msgBean.body = calendar;
        return msgBean;
    }

    //文件的消息构建
    public static UIMessage createFileUIMessage(String path, String name, String format) {
        UIMessage msgBean = createUIMessage(MsgType.MSG_TYPE_FILE);
        // size, url and token are left at 0 and null.
        UIFileInfo fi = new UIFileInfo();
        fi.path = path;
        fi.name = name;
        fi.format = format;
        msgBean.body = fi;
        return msgBean;
    }

    //Link的消息构建
    public static UIMessage createLinkUIMessage(String link, String title, String image, String content) {
        UIMessage msgBean = createUIMessage(MsgType.MSG_TYPE_LINK);
        UILinkInfo fi = new UILinkInfo();
        fi.link = link;
        fi.title = title;
        fi.image = image;
        fi.content = content;
        msgBean.body = fi;
        return msgBean;
    }

    //VCArd的消息构建
    public static UIMessage createVCardUIMessage(long uid, String name, String account, short type, short subtype) {
        UIMessage msgBean = createUIMessage(MsgType.MSG_TYPE_VCARD);
        UIVCardInfo vi = new UIVCardInfo();
        vi.uid = uid;
        vi.name = name;
        vi.account = account;
        vi.type = type;
        vi.subtype = subtype;
        msgBean.body = vi;
        return msgBean;
    }

    //位置的消息构建
    public static UIMessage createLocateUIMessage(double latitude, double longitude, String name, String imgUrl) {
        UIMessage msgBean = createUIMessage(MsgType.MSG_TYPE_GPS);
        UIGPSInfo li = new UIGPSInfo();
        li.latitude = latitude;
        li.longitude = longitude;
        li.name = name;
        li.imgUrl = imgUrl;
        msgBean.body = li;
        return msgBean;
    }

    //自定义消息
    public static UIMessage createCustomUIMessage(String templateName, String contentTitle,
                                                  String content, String link, String linkName){
        // MSG_TYPE_CUSTOM (13) has no counterpart in UIConst.IMMsgType.
        UIMessage msgBean = createUIMessage(MsgType.MSG_TYPE_CUSTOM);
        UICustomInfo custom = new UICustomInfo();
        custom.templateName = templateName;
        custom.contentTitle = contentTitle;
        custom.content = content;
        custom.link = link;
        custom.linkName = linkName;
        msgBean.body = custom;
        return msgBean;
    }

    //事件消息
    public static UIMessage createEventUIMessage(String text){
        UIMessage msgBean = createUIMessage(MsgType.MSG_TYPE_EVENT);
        UIEventInfo eventBean = new UIEventInfo();
        eventBean.text = text;
        // type is set to an empty string rather than left null.
        eventBean.type = "";

        msgBean.body = eventBean;
        return msgBean;
    }

    /**
     * These are the type codes the factories use; 7 (multi-link) and 100 (unknown) have no factory
     * here.
     */
    public class MsgType {
        public static final int MSG_TYPE_TEXT = 1;  //文本
        public static final int MSG_TYPE_AUDIO = 2; //音频
        public static final int MSG_TYPE_VIDEO = 3; //视频
        public static final int MSG_TYPE_IMAGE = 4; //图像
        public static final int MSG_TYPE_CALENDAR = 5; //日程
        public static final int MSG_TYPE_LINK = 6;  //链接
        public static final int MSG_TYPE_MULTI_LINK = 7;
        public static final int MSG_TYPE_FILE = 8;
        public static final int MSG_TYPE_GPS = 9;
        public static final int MSG_TYPE_VCARD = 10;
        public static final int MSG_TYPE_EMOTION = 11;
        public static final int MSG_TYPE_EVENT = 12;
        public static final int MSG_TYPE_CUSTOM = 13;
        public static final int MSG_TYPE_UNKNOWN = 100;
    }
}
