/*
 * Renders emotion chat messages through ChatEmotionMsgView. The view gets a provider chosen by the
 * current session type, and DefaultEmotionProvider is used when no provider is registered. A
 * recycled view is kept only while its provider still reports the same style and item position for
 * the new message. Otherwise a fresh view is built before the message is refreshed into it.
 */
package com.sankuai.xm.ui.messagefragment;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatEmotionMsgView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.adapter.MessageListAdapter;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.provider.DefaultEmotionProvider;
import com.sankuai.xm.ui.util.MessageUtils;

public class EmotionMessageFragment extends MessageFragment {

    public static int TYPE = 11;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    /**
     * The session type is 0 when there is no current session. The provider lookup uses that type
     * together with TYPE, and DefaultEmotionProvider is the fallback.
     */
    @NonNull
    private ChatEmotionMsgView getNewEmotionMsgView(ChatKitMessage message, long myUid) {
        short sessionType = SessionManager.getInstance().getSession() == null ? 0 : SessionManager.getInstance().getSession().getSessionType();
        ChatEmotionMsgView view;
        if (ChatListManager.getInstance().getProvider(sessionType, TYPE) != null) {
            view = new ChatEmotionMsgView(getActivity(), message, myUid, ChatListManager.getInstance().getProvider(sessionType, TYPE));
        } else {
            view = new ChatEmotionMsgView(getActivity(), message, myUid, new DefaultEmotionProvider());
        }

        return view;
    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage message) {
        final ChatKitMessage chatKitMessage = MessageUtils.toChatKitMessage(message, null);

        long myUid = ChatReadService.getInstance().getCurrentUid();
        ChatEmotionMsgView view;
        if (!(convertView instanceof ChatEmotionMsgView)) {
            view = getNewEmotionMsgView(chatKitMessage, myUid);
        } else {
            // 复用的视图与当前消息的样式或位置不符时重新创建
            view = (ChatEmotionMsgView) convertView;
            // The recycled view's own provider recomputes the layout info for the new message. Any
            // mismatch in style or item position, or a null info, forces a new view, because those
            // values are fixed when a view is created.
            EmotionInfo info = view.getMessageProvider().getEmotionInfo(message, myUid);
            if (info == null || info.getStyle() != view.style
                    || info.getItemPosition() != view.itemPosition) {
                view = getNewEmotionMsgView(chatKitMessage, myUid);
            }
        }
        // Refresh runs after the choice between reusing and creating, so both paths bind the
        // current message and position.
        view.refreshMessage(position, chatKitMessage);
        // The sender test inlines the same uid comparison the other fragments store in isMine.
        dealMessageBase(view, message.getFromUid() == ChatReadService.getInstance().getCurrentUid());
        dealTime(view, message, position, adapter);

        MessageListAdapter.EmotionViewHolder viewHolder = new MessageListAdapter.EmotionViewHolder();
        viewHolder.view = view;
        viewHolder.message = message;
        viewHolder.type = TYPE;
        view.setTag(viewHolder);
        dealSenderView(view, message);

        return view;
    }
}
