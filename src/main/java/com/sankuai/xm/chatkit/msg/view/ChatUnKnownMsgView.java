/*
 * Shows a message that has no dedicated view, handing its content view, binding and click handling
 * to a MessageProvider. The constructor copies style and item position from the provider's
 * EmotionInfo before initView, so the provider creates its view for that style. bindMessage
 * refreshes time, avatar, name and send status, then has the provider bind its view. setStyle
 * rebuilds everything for style 0 or 4.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;

public class ChatUnKnownMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {

    private Context viewContext;

    private View providerView;

    MessageProvider messageProvider;

    private EmotionInfo emotionInfo;

    public ChatUnKnownMsgView(Context context) {
        this(context, null);
    }

    public ChatUnKnownMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatUnKnownMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatUnKnownMsgView(Context context, ChatKitMessage chatKitMessage, long currentTimeStamp, MessageProvider messageProvider) {
        super(context);
        viewContext = context;
        this.messageProvider = messageProvider;
        // The provider must be non-null here even though initView checks it later, because this
        // call comes first.
        emotionInfo = this.messageProvider.getEmotionInfo(chatKitMessage.content, currentTimeStamp);
        if (emotionInfo != null) {
            this.style = emotionInfo.getStyle();
            this.itemPosition = emotionInfo.getItemPosition();
        }
        initView();
    }

    private void initView() {
        super.inflateFrame();
        // Null on the AttributeSet constructor path, which leaves only the frame with no listeners
        // attached.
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
                messageProvider.onClick(providerView, message.content);
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                messageProvider.onLongClick(providerView, message.content);
                // False leaves the long press unconsumed after the provider has been notified.
                return false;
            }
        });
    }

    @Override
    public int getContentLayoutResource() {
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

        // Stored first so the click handlers read this message's content.
        this.message = chatKitMessage;
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();

        messageProvider.bindView(providerView, position, chatKitMessage.content);
    }

    public void setStyle(int style) {
        if (style != 0 && style != 4) {
            return;
        }

        this.style = style;

        // Clearing the children before initView keeps the old frame from staying beside the new
        // one.
        removeAllViewsInLayout();
        initView();
    }

    public MessageProvider getMessageProvider() {
        return messageProvider;
    }
}
