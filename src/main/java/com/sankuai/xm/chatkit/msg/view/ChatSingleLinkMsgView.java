/*
 * Shows a single-link message whose content view is created and bound by a MessageProvider inside
 * the layout named by getContentLayoutResource. The constructor takes style and item position from
 * the provider's EmotionInfo before initView, so createView sees the final style. Clicks, long
 * presses and bindMessage all hand the provider's view and the message content back to the
 * provider.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.view.View;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;

public class ChatSingleLinkMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {
    private View providerView;

    private MessageProvider messageProvider;

    private EmotionInfo emotionInfo;

    public ChatSingleLinkMsgView(Context context, ChatKitMessage chatKitMessage, long currentTimeStamp, MessageProvider messageProvider) {
        super(context);
        this.messageProvider = messageProvider;
        // messageProvider must be non-null, since it is used here and again in initView with no
        // null check.
        emotionInfo = this.messageProvider.getEmotionInfo(chatKitMessage.content, currentTimeStamp);
        if (emotionInfo != null) {
            this.style = emotionInfo.getStyle();
            this.itemPosition = emotionInfo.getItemPosition();
        }
        initView();
    }

    private void initView() {
        super.inflateFrame();
        providerView = messageProvider.createView(context, null, this.style);
        if (providerView != null) {
            contentView.addView(providerView);
        }

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageProvider.onClick(providerView, message.content);
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                messageProvider.onLongClick(providerView, message.content);
                return false;
            }
        });
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_single_link_pub;
    }

    public void bindMessage(int position, ChatKitMessage chatKitMessage) {
        if (chatKitMessage == null) {
            return;
        }

        this.message = chatKitMessage;
        // Only the time view is refreshed before the provider binds the content for this list
        // position.
        updateTimeView();

        messageProvider.bindView(providerView, position, chatKitMessage.content);
    }

    public MessageProvider getMessageProvider() {
        return messageProvider;
    }
}
