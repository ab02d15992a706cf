/*
 * Renders messages of type 17 whose look is decided by a pluggable message provider.
 * getContentView reuses a recycled ChatGeneralMsgView only when that view's own provider reports
 * the same style and item position for the new message body. It then refreshes the view, applies
 * MessageFragment's shared wiring and tags it with a GeneralViewHolder. Long clicks read the
 * holder back and open the shared menu, while taps fall to the inherited empty handler.
 */
package com.sankuai.xm.ui.messagefragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.provider.MsgViewInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatGeneralMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.adapter.holder.GeneralViewHolder;
import com.sankuai.xm.ui.adapter.holder.MessageViewHolder;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.provider.DefaultGeneralMsgProvider;
import com.sankuai.xm.ui.util.MessageUtils;

public class GeneralMessageFragment extends MessageFragment {
    public static int TYPE = 17;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage message) {
        ChatKitMessage chatMessage = MessageUtils.toChatKitMessage(message, null);
        long selfUid = ChatReadService.getInstance().getMyUid();
        ChatGeneralMsgView view = null;
        if (convertView != null && convertView instanceof ChatGeneralMsgView) {
            ChatGeneralMsgView chatView = (ChatGeneralMsgView) convertView;
            // The recycled view's own provider, not a fresh lookup, judges whether the layout
            // still fits; a null info forces a new view.
            MsgViewInfo info = chatView.getMessageProvider().getViewInfo(chatMessage.msgBody, selfUid);
            if (info != null && info.getStyle() == chatView.style && info.getItemPosition() == chatView.itemPosition) {
                view = (ChatGeneralMsgView) convertView;
            } else {
                view = getNewChatGeneralMsgView(chatMessage, selfUid);
            }
        } else {
            view = getNewChatGeneralMsgView(chatMessage, selfUid);
        }
        // Binding runs on both reused and new views, with the list position passed along.
        view.refreshMessage(position, chatMessage);
        dealMessageBase(view, message.getFromUid() == ChatReadService.getInstance().getMyUid());
        dealTime(view, message, position, adapter);
        GeneralViewHolder holder = new GeneralViewHolder();
        holder.view = view;
        holder.message = message;
        holder.type = TYPE;
        // Set before dealSenderView, whose callback checks the tag to see whether the view still
        // shows this message.
        view.setTag(holder);
        dealSenderView(view, message);
        return view;
    }

    @NonNull
    private ChatGeneralMsgView getNewChatGeneralMsgView(ChatKitMessage chatMessage, long selfUid) {
        // No current session gives channel 0; the provider registered for that channel and type 17
        // is used if present, else the default general provider.
        short chatType = (short) (SessionManager.getInstance().getSessionId() == null ? 0 : SessionManager.getInstance().getSessionId().getChannel());
        ChatGeneralMsgView view = null;
        if (ChatListManager.getInstance().getMsgProvider(chatType, TYPE) != null) {
            view = new ChatGeneralMsgView(getActivity(), chatMessage, selfUid, ChatListManager.getInstance().getMsgProvider(chatType, TYPE));
        } else {
            view = new ChatGeneralMsgView(getActivity(), chatMessage, selfUid, new DefaultGeneralMsgProvider());
        }
        return view;
    }


    @Override
    public void onMsgLongClick(View view) {
        // Views of other classes are ignored; the holder cast relies on getContentView having
        // tagged the view.
        if (view instanceof ChatGeneralMsgView) {
            GeneralViewHolder viewHolder = (GeneralViewHolder) view.getTag();
            IMMessage message = viewHolder.message;
            msgLongClick(message, TYPE);
        }
    }
}
