/*
 * Base class for the per-type message fragments that draw chat rows and react to taps on them.
 * Subclasses build a view in their own getContentView, then call dealMessageBase, dealTime and
 * dealSenderView. These register this fragment as every listener on the view, set sender-name and
 * time-stamp visibility, and fill in sender info asynchronously. Callbacks find the message
 * through the MessageViewHolder stored as the view's tag, so a view must be tagged before it is
 * clicked. Avatar, resend and long-click actions read session state from SessionManager and reach
 * the chat screen through the SessionFragment with id R.id.list.
 */
package com.sankuai.xm.ui.messagefragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.adapter.MessageListAdapter;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.util.MessageUtils;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.listener.handler.AvatarClickHandler;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.holder.MessageViewHolder;
import com.sankuai.xm.ui.registry.ChatListListenerRegistry;
import com.sankuai.xm.ui.config.action.ChatMsgMenuAction;
import com.sankuai.xm.ui.entity.ChatMsgMenuType;
import com.sankuai.xm.ui.entity.VCardInfo;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.ChannelConfig;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.SessionParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：Session聊天界面的Message基类片元
 */
public class MessageFragment extends BaseFragment
        implements BaseChatMsgView.AvatarClickListener,
        BaseChatMsgView.SendFailedBtnClickListener,
        BaseChatMsgView.MsgClickListener,
        BaseChatMsgView.MsgLongClickListener,
        BaseChatMsgView.AvatarLongClickListener {

    /**
     * Each shown subclass declares its own static TYPE and overrides getMessageTypeCode, so the
     * code should be read through that method rather than through this field.
     */
    public static int TYPE = 0;
    /**
     * 显示时间的间隔（毫秒）
     */
    public static final int MSG_TIME_SHOW_SEPARATE = 5 * 60 * 1000;
    /**
     * 默认长按事件返回的ItemId
     */
    public static final int DEFAULT_LONG_CLICK_DIALOG_ITEM_ID = R.array.message_items_long_click_default;
    /**
     * 打气筒
     */
    protected LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflater is built from the host activity and exists only after onCreate has run.
        mInflater = LayoutInflater.from(getActivity());
    }


    /**
     * Default no-ops; subclasses that handle taps or long clicks override them.
     */
    @Override
    public void onMsgClick(View view) {
    }

    @Override
    public void onMsgLongClick(View view) {

    }

    /**
     * Registers this fragment for all five callbacks, so any subclass overrides receive the
     * events.
     */
    public void dealMessageBase(BaseChatMsgView view, boolean mine) {
        view.setOnAvatarClickListener(this);
        view.setOnAvatarLongClickListener(this);
        view.setOnSendFailedBtnClickListener(this);
        view.setOnMsgClickListener(this);
        view.setOnMsgLongClickListener(this);

        // Style 8 always hides the nick. Otherwise, in the DEFAULT sender-name state the category
        // decides: 1 hides it, 2 shows it only on others' messages, 3 shows it unless the peer id
        // is 0, and any other category leaves it as it was. Any non-DEFAULT state shows the nick
        // only when it is SHOW.
        if (view.style == 8) {
            view.setNickVisibility(View.GONE);
        } else if (SessionManager.getInstance().getSenderNameState() == SessionParam.SenderNameState.DEFAULT) {
            switch (SessionManager.getInstance().getCategory()) {
                case 1:
                    view.setNickVisibility(View.GONE);
                    break;

                case 2:
                    view.setNickVisibility(mine ? View.GONE : View.VISIBLE);
                    break;

                case 3:
                    view.setNickVisibility(SessionManager.getInstance().getPeerId() == 0 ? View.GONE : View.VISIBLE);
                    break;

            }
        } else {
            view.setNickVisibility(SessionManager.getInstance().getSenderNameState() == SessionParam.SenderNameState.SHOW ? View.VISIBLE : View.GONE);
        }
        // The forward check box is hidden on every bind, which also resets a recycled view.
        if (view.forwardCheckBox != null) {
            view.forwardCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter's items are IMMessages, or the chat screen's UIMessages (read as IMMessages). The stamp shows on the first item and when more than
     * 5 minutes (300000 ms) passed since the previous item. For example, a gap of 300001 ms shows
     * it, while 300000 ms exactly hides it. A null previous item leaves the visibility unchanged.
     */
    protected void dealTime(BaseChatMsgView view, IMMessage message, int position, BaseAdapter mAdapter) {
        if (position >= 1) {
            Object item = mAdapter.getItem(position - 1);
            IMMessage preMessage = item instanceof UIMessage ? MessageUtils.toIMMessage((UIMessage) item) : (IMMessage) item;
            if (null != preMessage) {
                long time1 = message.getSts();
                long time2 = preMessage.getSts();
                if (time1 - time2 > MSG_TIME_SHOW_SEPARATE) {
                    view.setStampVisibility(View.VISIBLE);
                } else {
                    view.setStampVisibility(View.GONE);
                }
            }
        } else {
            view.setStampVisibility(View.VISIBLE);
        }
    }


    /**
     * The weak reference keeps the pending vCard query from holding the view. If the view has been
     * collected, or now shows another message, the result is dropped. A card with status 3 has its
     * display name replaced by fixed text before use.
     */
    protected void dealSenderView(BaseChatMsgView view, final IMMessage message) {
        final WeakReference<BaseChatMsgView> viewRef = new WeakReference<>(view);
        ChatReadService.getInstance().queryVCard(message, new IMCallback<VCardInfo>() {
            @Override
            public void onResult(VCardInfo vCardInfo) {
                if (vCardInfo != null) {
                    if (vCardInfo.status == 3) {
                        vCardInfo.displayName = "此用户已离职";
                    }
                    final BaseChatMsgView view = viewRef.get();
                    // The match compares the holder's message by reference, so a recycled row now
                    // holding a different message object is skipped.
                    if (view != null && view.getTag() instanceof MessageListAdapter.MessageViewHolder
                            && ((MessageListAdapter.MessageViewHolder) view.getTag()).message == message) {
                        view.setSenderInfo(vCardInfo.displayName, vCardInfo.avatarUrl);
                    }
                }
            }
        });
    }

    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public void avatarLongClick(View view) {
        if (view.getTag() == null || !(view.getTag() instanceof MessageViewHolder)) {
            return;
        }
        MessageViewHolder viewHolder = (MessageViewHolder) view.getTag();
        IMMessage message = viewHolder.message;
        // Only in category 2 sessions, and only for another user's message, does a long press
        // append "@name " to the input; a sender name X gives "@X ". Own messages, empty names or
        // a missing SessionFragment do nothing.
        if (SessionManager.getInstance().getCategory() == 2 && message.getFromUid() != ChatReadService.getInstance().getMyUid()) {
            //长按头像 @人
            final MessageViewHolder vHolder = (MessageViewHolder) view.getTag();
            if (!TextUtils.isEmpty(vHolder.message.getFromName())) {
                String atText = "@" + vHolder.message.getFromName() + " ";

                SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
                if (null != fragment) {
                    fragment.sendPanelAppendText(atText);
                }
            }
        }
    }

    @Override
    public void avatarClick(View view) {
        // The handler is chosen by the channel of the current session id; with no handler
        // registered, the click is ignored before the tag is checked.
        AvatarClickHandler clickHandler = ChatListListenerRegistry.getInstance().getAvatarClickHandler(SessionManager.getInstance().getSessionId().getChannel());
        if (clickHandler == null) {
            return;
        }

        if (view.getTag() == null || !(view.getTag() instanceof MessageViewHolder)) {
            return;
        }

        MessageViewHolder viewHolder = (MessageViewHolder) view.getTag();
        IMMessage message = viewHolder.message;
        // Three cases. In category 3 with peer id 0, a message whose chat id equals its sender
        // goes to the two-argument discussion callback. In category 3, another user's message
        // whose chat id differs from the sender also passes the chat id. Everything else, own
        // messages included, goes to onAvatarClick. For example, chat 100 with another user as
        // sender 200 in category 3 takes the middle branch.
        if (message.getChatId() == message.getFromUid()
                && SessionManager.getInstance().getCategory() == 3
                && SessionManager.getInstance().getPeerId() == 0) {
            clickHandler.onDiscussAvatarClick(getActivity(), message.getFromUid(), message.getFromName());
        } else if (message.getChatId() != message.getFromUid()
                && message.getFromUid() != ChatReadService.getInstance().getMyUid()
                && SessionManager.getInstance().getCategory() == 3) {
            clickHandler.onDiscussAvatarClick(getActivity(), message.getChatId(), message.getFromUid(), message.getFromName());
        } else {
            clickHandler.onAvatarClick(getActivity(), message.getFromUid(), message.getFromName());
        }
    }

    @Override
    public void onSendFailedBtnClick(View view) {
        if (view.getTag() == null || !(view.getTag() instanceof MessageViewHolder)) {
            return;
        }
        MessageViewHolder viewHolder = (MessageViewHolder) view.getTag();
        IMMessage message = viewHolder.message;

        // Resending goes through the chat screen's SessionFragment with true as the second
        // argument; nothing happens if that fragment is not found.
        SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
        if (null != fragment) {
            fragment.sendMessage(message, true);
        }
    }

    public void msgLongClick(final IMMessage message, int msgType) {
        try {
            // Nothing is shown when the channel config disables long clicks for this type and
            // channel.
            if (ChannelConfig.getInstance().isLongClickEnabled(msgType, message.getChannel())) {
                final ChatMsgMenuType[] menuTypes = ChannelConfig.getInstance().getMenuTypes(msgType, message.getChannel());
                final List<String> items = new ArrayList<>();
                final List<ChatMsgMenuType> menuTypeList = new ArrayList<>();
                for (int i = 0; i < menuTypes.length; ++i) {
                    // CANCEL is kept only for the current user's own messages whose msgType is not
                    // 3, 4 or 5; every other menu type is kept. The items and menuTypeList lists
                    // grow together, so the dialog index maps straight to a type: with menu types
                    // {A, CANCEL} on someone else's message only A remains, and which 0 resolves
                    // to A.
                    if (menuTypes[i] != ChatMsgMenuType.CANCEL
                            || (message.getFromUid() == ChatReadService.getInstance().getMyUid() && message.getMsgType() != 4
                            && message.getMsgType() != 5
                            && message.getMsgType() != 3)) {
                        menuTypeList.add(menuTypes[i]);
                        items.add(ChannelConfig.getInstance().getMenuItem(menuTypes[i], message.getChannel()).getTitle());
                    }
                }
                String[] itemArray = new String[items.size()];
                items.toArray(itemArray);
                ChatMsgMenuType[] finalMenuType = new ChatMsgMenuType[menuTypeList.size()];
                menuTypeList.toArray(finalMenuType);

                android.app.AlertDialog builder = new android.app.AlertDialog.Builder(getActivity())
                        .setItems(itemArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is looked up again at tap time from the kept type; a
                                // type without an action does nothing.
                                ChatMsgMenuAction action = ChannelConfig.getInstance().getMenuItem(finalMenuType[which], message.getChannel()).getAction();
                                if (action != null) {
                                    action.onClick(getActivity(), finalMenuType[which], message.getMsgUuid(), message);
                                }
                            }
                        })
                        .create();
                // Touching outside the dialog dismisses it without running any action.
                builder.setCanceledOnTouchOutside(true);
                builder.show();
            }
        } catch (Resources.NotFoundException e) {
            // An invalid configured resource id aborts the menu and is only logged.
            ChatLogger.error("MessageFragment.msgLongClick,getMsgLongClickItems," +
                    "设置的长按事件的id无效，取消长按事件,ex=" + e.toString());
        }
    }
}
