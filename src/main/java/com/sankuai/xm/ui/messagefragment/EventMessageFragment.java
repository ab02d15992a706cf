/*
 * Renders event messages in the chat list with ChatEventMsgView. The provider is picked by session
 * type, with DefaultEventProvider as the fallback. Any ChatEventMsgView passed in for recycling is
 * reused without further checks. A boolean resource decides whether the timestamp stamp is hidden
 * or filled in by dealTime. Unlike the other message fragments, it applies neither dealMessageBase
 * nor dealSenderView.
 */
package com.sankuai.xm.ui.messagefragment;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatEventMsgView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.MessageListAdapter;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.provider.DefaultEventProvider;
import com.sankuai.xm.ui.util.MessageUtils;

/**
 * 事件消息的显示
 */
public class EventMessageFragment extends MessageFragment {
    public static int TYPE = 12;
    /**
     * Initialised in onCreate but not used by getContentView.
     */
    MarkupParser markupParser;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markupParser = MarkupParser.getInstance(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage message) {
        ChatKitMessage chatKitMessage = MessageUtils.toChatKitMessage(message, null);
        long myUid = ChatReadService.getInstance().getCurrentUid();

        // A provider is chosen only when a new view has to be created. A recycled view keeps the
        // provider it was built with, even if the session type has changed since then.
        if (!(convertView instanceof ChatEventMsgView)) {
            short sessionType = SessionManager.getInstance().getSession() == null ? 0 : SessionManager.getInstance().getSession().getSessionType();
            if (ChatListManager.getInstance().getProvider(sessionType, TYPE) != null) {
                convertView = new ChatEventMsgView(getActivity(), chatKitMessage, myUid, ChatListManager.getInstance().getProvider(sessionType, TYPE));
            } else {
                convertView = new ChatEventMsgView(getActivity(), chatKitMessage, myUid, new DefaultEventProvider());
            }

        }
        ChatEventMsgView eventMsgView = (ChatEventMsgView) convertView;
        eventMsgView.refreshMessage(position, chatKitMessage);

        MessageListAdapter.EventViewHolder viewHolder = new MessageListAdapter.EventViewHolder();
        viewHolder.view = eventMsgView;
        viewHolder.message = message;
        viewHolder.type = this.TYPE;
        // When the resource flag is false the stamp is hidden and dealTime is skipped. When it is
        // true, dealTime decides what the stamp shows.
        if (!getResources().getBoolean(R.bool.xmui_chat_event_msg_show_stamp)) {
            eventMsgView.setStampVisibility(View.GONE);
        } else {
            dealTime(eventMsgView, message, position, adapter);
        }
        eventMsgView.setTag(viewHolder);

        // The view is returned through the convertView variable, which by now holds either the
        // recycled view or the newly created one.
        return convertView;
    }

}
