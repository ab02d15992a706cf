package com.sankuai.xm.ui.listener;

import com.sankuai.xm.ui.listener.handler.MessageClickHandler;
import com.sankuai.xm.ui.listener.processor.MessageClickProcessor;

/**
 * The handlers the chat kit's message rows ask before their own tap action: by the message's
 * channel, or by its type. No channel or type sets one here, so every row does its own.
 */
public class ListenerManager {

    private static final ListenerManager INSTANCE = new ListenerManager();

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    public MessageClickHandler getClickHandler(short channel) {
        return null;
    }

    public MessageClickHandler getMessageClickHandler(short channel) {
        return getClickHandler(channel);
    }

    /** No channel sets one: a long press on a picture of the pager does nothing. */
    public com.sankuai.xm.ui.listener.photo.PhotoLongClickListener getPhotoLongClickListener() {
        return null;
    }

    public MessageClickProcessor getProcessor(int msgType) {
        return null;
    }
}
