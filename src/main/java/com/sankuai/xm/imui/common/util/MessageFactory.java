/*
 * Each factory method makes a new message of one kind and copies only its content into it; it sets
 * no chat, peer or send time, which MessageUtils.inSession adds when the message is built for the
 * open chat. No state is shared between calls.
 */
package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.LocationMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.message.bean.VoiceMessage;
import com.sankuai.xm.im.message.bean.CalendarEventMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;

/**
 * Builds the IM UI's messages of each kind from their content.
 */
public class MessageFactory {

    public static TextMessage createTextMessage(String text) {
        TextMessage message = new TextMessage();
        message.setText(text);
        return message;
    }

    /**
     * The codec and duration are kept as short values, just as given, with no check or conversion.
     */
    public static VoiceMessage createVoiceMessage(String path, short codec, short duration) {
        VoiceMessage message = new VoiceMessage();
        message.setLocalPath(path);
        message.setCodec(codec);
        message.setDuration(duration);
        return message;
    }

    /**
     * The given timestamp becomes the message's cts; width and height are shorts and the size an
     * int, passed through unchanged.
     */
    public static VideoMessage createVideoMessage(String path, String screenshotPath, long timestamp, int duration, short width, short height, int size) {
        VideoMessage message = new VideoMessage();
        message.setLocalPath(path);
        message.setScreenshotPath(screenshotPath);
        message.setCts(timestamp);
        message.setDuration(duration);
        message.setWidth(width);
        message.setHeight(height);
        message.setSize(size);
        return message;
    }

    /**
     * The local path and the upload-origin flag are set from the arguments, and no other field is
     * filled.
     */
    public static ImageMessage createImageMessage(String path, boolean uploadOrigin) {
        ImageMessage message = new ImageMessage();
        message.setLocalPath(path);
        message.setUploadOrigin(uploadOrigin);
        return message;
    }

    /**
     * Unlike the other kinds, a calendar event gets its fields through its constructor rather than
     * through setters.
     */
    public static CalendarEventMessage createCalendarMessage(long dtstart, long dtend, String summary, String location, String trigger) {
        return new CalendarEventMessage(dtstart, dtend, summary, location, trigger);
    }

    public static LinkMessage createLinkMessage(String link, String title, String image, String content) {
        LinkMessage message = new LinkMessage();
        message.setLink(link);
        message.setTitle(title);
        message.setImage(image);
        message.setContent(content);
        return message;
    }

    /**
     * Only the path, name and format are set here; the file's size is not filled in.
     */
    public static FileMessage createFileMessage(String path, String name, String format) {
        FileMessage message = new FileMessage();
        message.setPath(path);
        message.setName(name);
        message.setFormat(format);
        return message;
    }

    public static LocationMessage createLocationMessage(double latitude, double longitude, String name, String imgUrl) {
        LocationMessage message = new LocationMessage();
        message.setLatitude(latitude);
        message.setLongitude(longitude);
        message.setName(name);
        message.setImgUrl(imgUrl);
        return message;
    }

    /**
     * The uid becomes the card's id, and the type and subtype are stored as the shorts given.
     */
    public static VCardMessage createVCardMessage(long uid, String name, String account, short type, short subType) {
        VCardMessage message = new VCardMessage();
        message.setCardId(uid);
        message.setCardName(name);
        message.setAccount(account);
        message.setCardType(type);
        message.setSubType(subType);
        return message;
    }

    public static EmotionMessage createEmotionMessage(String category, String type, String name) {
        EmotionMessage message = new EmotionMessage();
        message.setEmotionCategory(category);
        message.setType(type);
        message.setName(name);
        return message;
    }

    public static EventMessage createEventMessage(String text) {
        EventMessage message = new EventMessage();
        message.setText(text);
        return message;
    }

    /**
     * The byte array is passed straight to setData and the int type is stored alongside it, with
     * no check on either.
     */
    public static GeneralMessage createGeneralMessage(byte[] data, int type) {
        GeneralMessage message = new GeneralMessage();
        message.setData(data);
        message.setType(type);
        return message;
    }
}
