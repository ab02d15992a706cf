/*
 * Shows a text message by handing its content view to a MessageProvider, as the other
 * provider-backed views do, but bindMessage also refreshes avatar, name and send status. The style
 * from the provider's EmotionInfo is set before initView, so createView builds the matching view.
 * setStyle can later switch between the two accepted styles by clearing the layout and running
 * initView again.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;

public class ChatTextMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {

    private Context viewContext;

    private View providerView;

    MessageProvider messageProvider;

    private EmotionInfo emotionInfo;

    public ChatTextMsgView(Context context) {
        this(context, null);
    }

    public ChatTextMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatTextMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatTextMsgView(Context context, ChatKitMessage chatKitMessage, long currentTimeStamp, MessageProvider messageProvider) {
        super(context);
        viewContext = context;
        this.messageProvider = messageProvider;
        emotionInfo = this.messageProvider.getEmotionInfo(chatKitMessage.content, currentTimeStamp);
        if (emotionInfo != null) {
            this.style = emotionInfo.getStyle();
            this.itemPosition = emotionInfo.getItemPosition();
        }
        initView();
    }

    private void initView() {
        super.inflateFrame();
        // The AttributeSet constructors reach here with no provider, so the view keeps only the
        // inflated frame and gets no listeners.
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
                // Reads message.content at tap time, so the latest bound message is reported.
                messageProvider.onClick(providerView, message.content);
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                messageProvider.onLongClick(providerView, message.content);
                return false;
            }
        });
    }

    @Override
    public int getContentLayoutResource() {
        // 0 means no content layout resource; getContentView returns the provider view instead.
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
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();

        messageProvider.bindView(providerView, position, chatKitMessage.content);
    }

    public void setStyle(int style) {
        // Only styles 0 and 4 are accepted; any other value is ignored and the current layout is
        // kept.
        if (style != 0 && style != 4) {
            return;
        }

        this.style = style;

        // The old children are removed before initView inflates a fresh frame and provider view.
        // The new provider view stays empty until the next bindMessage.
        removeAllViewsInLayout();
        initView();
    }

    public MessageProvider getMessageProvider() {
        return messageProvider;
    }
}
