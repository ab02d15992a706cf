/*
 * Renders a chat message whose content view comes entirely from a MessageProvider. The
 * four-argument constructor asks the provider for EmotionInfo and takes its style and item
 * position. initView then builds the frame, adds the provider's view and routes clicks and long
 * presses back to the provider. bindMessage stores the message, refreshes the time view and lets
 * the provider fill its view. The style must be settled before initView, because createView
 * receives it.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;

public class ChatPubNoticeMsgView extends BaseChatMsgView {

    private Context viewContext;

    private View providerView;

    MessageProvider messageProvider;

    private EmotionInfo emotionInfo;

    public ChatPubNoticeMsgView(Context context) {
        this(context, null);
    }

    public ChatPubNoticeMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatPubNoticeMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatPubNoticeMsgView(Context context, ChatKitMessage chatKitMessage, long currentTimeStamp, MessageProvider messageProvider) {
        super(context);
        viewContext = context;
        this.messageProvider = messageProvider;
        // The provider must be non-null on this path, because it is called here before initView's
        // own null check.
        emotionInfo = this.messageProvider.getEmotionInfo(chatKitMessage.content, currentTimeStamp);
        if (emotionInfo != null) {
            this.style = emotionInfo.getStyle();
            this.itemPosition = emotionInfo.getItemPosition();
        }
        initView();
    }

    private void initView() {
        super.inflateFrame();
        // Without a provider there is no content to build, so the content area stays empty.
        if (messageProvider == null) {
            return;
        }
        providerView = messageProvider.createView(viewContext, null, this.style);
        if (providerView != null) {
            contentView.addView(providerView);
        }

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads message.content when tapped, so it reports the most recently bound
                // message.
                messageProvider.onClick(providerView, message.content);
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                messageProvider.onLongClick(providerView, message.content);
                // Returns false, so the long press stays unconsumed after the provider has handled
                // it.
                return false;
            }
        });
    }

    @Override
    public int getContentLayoutResource() {
        // No content layout resource (0) is given; getContentView supplies the provider view
        // instead.
        return 0;
    }

    @Override
    protected View getContentView() {
        return providerView;
    }

    public void bindMessage(int position, ChatKitMessage chatKitMessage) {
        if (chatKitMessage == null) {
            return;
        }

        this.message = chatKitMessage;
        // Only the time view is refreshed here; avatar, name and send status are not touched
        // before the provider binds the content.
        updateTimeView();

        messageProvider.bindView(providerView, position, chatKitMessage.content);
    }

    public MessageProvider getMessageProvider() {
        return messageProvider;
    }
}
