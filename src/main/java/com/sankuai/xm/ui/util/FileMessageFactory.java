package com.sankuai.xm.ui.util;

import com.sankuai.xm.base.util.PathUtils;
import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.imui.common.util.MessageFactory;

import java.io.File;

/**
 * Builds the messages the send panel's plugins send (on the IM UI's message builder, {@link MessageFactory}):
 * a picture, a file, a link card and an event. The session fragment fills in the chat they go to.
 */
public class FileMessageFactory {

    /** A picture from a local file; origin: the picture goes up at its full size. */
    public static ImageMessage createImageMessage(String path, boolean origin) {
        ImageMessage message = MessageFactory.createImageMessage(path, origin);
        message.setFormat(PathUtils.getSuffix(path));
        message.setSize(new File(path).length());
        return message;
    }

    /** A file from a local path, under its name and format. */
    public static FileMessage createFileMessage(String path, String name, String format) {
        FileMessage message = MessageFactory.createFileMessage(path, name, format);
        message.setLocalPath(path);
        message.setSize(new File(path).length());
        return message;
    }

    /** A link card: its address, title, picture and the text under the title. */
    public static LinkMessage createLinkMessage(String url, String title, String imageUrl, String detail) {
        return MessageFactory.createLinkMessage(url, title, imageUrl, detail);
    }

    /** An event from begin to end (ms), with its title, place and reminder. */
    public static CalendarMessage createCalendarMessage(long begin, long end, String title, String location, String remind) {
        return new CalendarMessage(begin, end, title, location, remind);
    }
}
