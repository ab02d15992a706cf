/*
 * Renders location messages (type 9) through a provider-backed ChatLocationMsgView. A recycled
 * view is reused when its provider's info for this message matches the view's style and item
 * position. Otherwise a new view is built from the provider registered for the current channel, or
 * from the default location provider. After binding, it applies MessageFragment's shared wiring,
 * time stamp and sender lookup, and tags the view with a LocationViewHolder. Taps and long clicks
 * fall to MessageFragment's empty handlers.
 */
package com.sankuai.xm.ui.messagefragment;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatLocationMsgView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.adapter.holder.LocationViewHolder;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.provider.DefaultLocationMsgProvider;
import com.sankuai.xm.ui.util.MessageUtils;

public class LocationMessageFragment extends MessageFragment {
    public static int TYPE = 9;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage message) {
        ChatKitMessage chatMessage = MessageUtils.toChatKitMessage(message, null);
        long selfUid = ChatReadService.getInstance().getMyUid();
        ChatLocationMsgView view = null;
        if (convertView != null && convertView instanceof ChatLocationMsgView) {
            ChatLocationMsgView temp = (ChatLocationMsgView) convertView;
            // The fit check uses the raw IMMessage, while binding below uses the converted
            // ChatKitMessage; a null info forces a new view.
            EmotionInfo info = temp.getMessageProvider().getEmotionInfo(message, selfUid);
            if (info != null && info.getStyle() == temp.style && info.getItemPosition() == temp.itemPosition) {
                view = (ChatLocationMsgView) convertView;
            } else {
                view = getNewLocationMsgView(chatMessage, selfUid);
            }
        } else {
            view = getNewLocationMsgView(chatMessage, selfUid);
        }
        view.bindMessage(position, chatMessage);
        dealMessageBase(view, message.getFromUid() == ChatReadService.getInstance().getMyUid());
        dealTime(view, message, position, adapter);
        LocationViewHolder holder = new LocationViewHolder();
        holder.view = view;
        holder.message = message;
        holder.type = TYPE;
        // Tagged before dealSenderView so its callback can match the view to this message.
        view.setTag(holder);
        dealSenderView(view, message);
        return view;
    }

    @NonNull
    private ChatLocationMsgView getNewLocationMsgView(ChatKitMessage chatMessage, long selfUid) {
        // No current session gives channel 0 for the provider lookup.
        short chatType = SessionManager.getInstance().getSessionId() == null ? 0 : SessionManager.getInstance().getSessionId().getChannel();
        ChatLocationMsgView view = null;
        if (ChatListManager.getInstance().getMsgProvider(chatType, TYPE) != null) {
            view = new ChatLocationMsgView(getActivity(), chatMessage, selfUid, ChatListManager.getInstance().getMsgProvider(chatType, TYPE));
        } else {
            view = new ChatLocationMsgView(getActivity(), chatMessage, selfUid, new DefaultLocationMsgProvider());
        }
        return view;
    }

}
