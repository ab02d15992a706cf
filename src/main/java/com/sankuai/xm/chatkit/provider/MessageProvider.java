package com.sankuai.xm.chatkit.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

/**
 * Makes, binds and handles the content view of a message kind for the chat kit's message views.
 * T is the message content the views hand in; the id beside it is the session's or the user's.
 * The chat kit's views call these members under the names of their generation (getMsgInfo,
 * createContentView, onMsgClick, ...): each such name is the same member as its plain one.
 */
public interface MessageProvider<T> {

    /** The style and list position of the content; null keeps the view's defaults. */
    EmotionInfo getEmotionInfo(T content, long id);

    default EmotionInfo getMsgInfo(T content, long id) {
        return getEmotionInfo(content, id);
    }

    View createView(Context context, ViewGroup parent, int style);

    default View createContentView(Context context, ViewGroup parent, int style) {
        return createView(context, parent, style);
    }

    void bindView(View view, int position, T content);

    default void bindContentView(View view, int position, T content) {
        bindView(view, position, content);
    }

    @SuppressWarnings("unchecked")
    default void bindMessageView(View view, int position, ChatKitMessage message) {
        bindView(view, position, (T) message.content);
    }

    /** The send status of the message changed. */
    void refreshView(View view, int sendStatus, T content);

    void onClick(View view, T content);

    void onLongClick(View view, T content);

    default void onMsgClick(View view, T content) {
        onClick(view, content);
    }

    default void onMsgLongClick(View view, T content) {
        onLongClick(view, content);
    }

    default void onContentClick(View view, T content) {
        onClick(view, content);
    }

    default void onContentLongClick(View view, T content) {
        onLongClick(view, content);
    }
}
