/*
 * Renders file messages in the chat list and handles taps on them. A message whose extension JSON
 * has style "text" is drawn as a long-text card, and any other as a file card. Both card kinds
 * pick a layout style from whether the current user sent the message, and reuse a recycled row
 * only when its class and style match. getContentView then applies MessageFragment's shared wiring
 * and tags the view with a FileViewHolder, which onMsgClick and onMsgLongClick read back to find
 * the message. A tap either goes to a channel handler or opens FileDownloadActivity.
 */
package com.sankuai.xm.ui.messagefragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatLongTextMsgView;
import com.sankuai.xm.im.DownloadManager;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.listener.ListenerManager;
import com.sankuai.xm.ui.listener.handler.MessageClickHandler;
import com.sankuai.xm.ui.activity.FileDownloadActivity;
import com.sankuai.xm.ui.adapter.holder.FileViewHolder;
import com.sankuai.xm.ui.adapter.holder.MessageViewHolder;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.provider.DefaultLongTextMsgProvider;
import com.sankuai.xm.ui.util.MessageUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMessageFragment extends MessageFragment {
    /**
     * Type code 8, returned by getMessageTypeCode and passed as the menu type on long click; it
     * hides MessageFragment.TYPE rather than overriding it.
     */
    public static int TYPE = 8;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A fresh holder is built on every call, so the holder of a recycled row is replaced by the
     * setTag below.
     */
    public View getContentView(BaseAdapter adapter, View convertView, final int position, IMMessage message) {
        ChatKitMessage chatMessage = MessageUtils.toChatKitMessage(message, null);
        FileViewHolder holder = new FileViewHolder();
        BaseChatMsgView view = null;
        if (!TextUtils.isEmpty(message.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(message.getExtension());
                if (jsonObject.has("style")) {
                    String style = (String) jsonObject.get("style");
                    if (style.equals("text")) {
                        view = getLongTextView(convertView, chatMessage, message);
                        holder.longTextView = (ChatLongTextMsgView) view;
                        holder.fileView = null;
                        holder.isFileView = false;
                    }
                }
            } catch (JSONException e) {
                // A malformed extension is only logged, and the message then falls through to the
                // file view.
                e.printStackTrace();
            }
        }
        // View is still null here when the extension is empty, is not JSON, has no style key, or
        // has a style other than "text"; such messages are drawn as file cards.
        if (holder.isFileView || view == null) {
            view = getFileView(convertView, chatMessage, message);
            holder.longTextView = null;
            holder.fileView = (ChatFileMsgView) view;
            holder.isFileView = true;
        }
        // Ownership is decided by comparing the sender uid with the logged-in user's uid.
        dealMessageBase(view, message.getFromUid() == ChatReadService.getInstance().getMyUid());
        dealTime(view, message, position, adapter);
        holder.message = message;
        holder.type = TYPE;
        // The tag is set before dealSenderView, whose callback reads the view's tag to decide
        // whether its result still applies to this row.
        view.setTag(holder);
        dealSenderView(view, message);
        return view;
    }

    private BaseChatMsgView getFileView(View convertView, ChatKitMessage chatMessage, IMMessage message) {
        int style = 0;
        // Style 4 marks a message sent by the current user and 0 any other; getLongTextView
        // repeats the same rule.
        if (message.getFromUid() == ChatReadService.getInstance().getMyUid()) {
            style = 4;
        }
        ChatFileMsgView baseChatMsgView;
        // A recycled row is reused only if it is a file view built for the same side. A row built
        // with style 0 that now receives an own message (style 4), for example, gets a new view
        // instead.
        if (convertView != null && convertView instanceof ChatFileMsgView && style == ((ChatFileMsgView) convertView).style) {
            baseChatMsgView = (ChatFileMsgView) convertView;
        } else {
            baseChatMsgView = new ChatFileMsgView(getActivity(), style);
        }
        baseChatMsgView.setMessage(chatMessage);
        return baseChatMsgView;
    }

    private BaseChatMsgView getLongTextView(View convertView, ChatKitMessage chatMessage, IMMessage message) {
        int style = 0;
        if (message.getFromUid() == ChatReadService.getInstance().getMyUid()) {
            style = 4;
        }
        ChatLongTextMsgView view;
        if (convertView != null && convertView instanceof ChatLongTextMsgView && style == ((ChatLongTextMsgView) convertView).style) {
            view = (ChatLongTextMsgView) convertView;
        } else {
            // Unlike getFileView, a new long-text view comes from the provider lookup in
            // getNewChatLongMsgView and is not given the style computed above.
            view = getNewChatLongMsgView(chatMessage, ChatReadService.getInstance().getMyUid());
        }
        view.setMessage(chatMessage);
        return view;
    }

    private ChatLongTextMsgView getNewChatLongMsgView(ChatKitMessage chatMessage, long selfUid) {
        // With no current session the channel falls back to 0, so the provider is looked up for
        // channel 0 and type 8.
        short chatType = SessionManager.getInstance().getSessionId() == null ? 0 : SessionManager.getInstance().getSessionId().getChannel();
        ChatLongTextMsgView view = null;
        // A provider registered for this channel and type wins; otherwise the default long-text
        // provider is used.
        if (ChatListManager.getInstance().getMsgProvider(chatType, TYPE) != null) {
            view = new ChatLongTextMsgView(getActivity(), chatMessage, selfUid, ChatListManager.getInstance().getMsgProvider(chatType, TYPE));
        } else {
            view = new ChatLongTextMsgView(getActivity(), chatMessage, selfUid, new DefaultLongTextMsgProvider());
        }
        return view;
    }

    @Override
    public void onMsgClick(View view) {
        if (view instanceof ChatFileMsgView || view instanceof ChatLongTextMsgView) {
            MessageViewHolder viewHolder = (MessageViewHolder) view.getTag();
            IMMessage message = viewHolder.message;
            MessageClickHandler handler = ListenerManager.getInstance().getMessageClickHandler(message.getChannel());
            boolean result = true;
            if (handler != null) {
                // a handler that consumed the click suppresses the default behaviour
                result = !handler.onClick(getActivity(), message);
            }
            if (result) {
                // The cast expects the holder's message to be a FileMessage.
                FileMessage fileMessage = (FileMessage) message;
                boolean isLongText = false;
                // Repeats the style check from getContentView so the activity is told whether to
                // show the content as long text; a parse failure is logged and treated as a plain
                // file.
                if (!TextUtils.isEmpty(message.getExtension())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getExtension());
                        if (jsonObject.has("style")) {
                            String style = (String) jsonObject.get("style");
                            if (style.equals("text")) {
                                isLongText = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String url = fileMessage.getUrl();
                // The local target is the file name taken from the URL, joined to the directory
                // DownloadManager returns for 8.
                String fileName = FileUtils2.getFileName(url);
                String path = FileUtils2.joinPath(DownloadManager.getInstance().getDownloadDir(8), fileName);
                File file = new File(path);
                // For long text with nothing at the download path, a background download is
                // started. The activity below opens either way and does not wait for it.
                if (isLongText && !file.exists()) {
                    DownloadManager.getInstance().download(fileMessage, url, path, 3);
                }
                Intent intent = new Intent(getActivity(), FileDownloadActivity.class);
                // The activity receives the message's own path, name, size, URL and token, not the
                // download path built above.
                intent.putExtra("filePath", fileMessage.getPath());
                intent.putExtra("isLongText", isLongText);
                intent.putExtra("name", fileMessage.getName());
                intent.putExtra("size", fileMessage.getSize());
                intent.putExtra("url", fileMessage.getUrl());
                intent.putExtra("token", fileMessage.getToken());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onMsgLongClick(View view) {
        // Long clicks on either card kind open the shared menu with type 8.
        if (view instanceof ChatFileMsgView || view instanceof ChatLongTextMsgView) {
            MessageViewHolder viewHolder = (MessageViewHolder) view.getTag();
            IMMessage message = viewHolder.message;
            msgLongClick(message, TYPE);
        }
    }
}
