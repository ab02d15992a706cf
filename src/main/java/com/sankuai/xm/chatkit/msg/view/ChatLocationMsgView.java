/*
 * Shows a chat message whose content view is created, bound and made clickable through a
 * MessageProvider. The provider-based constructor asks the provider for an EmotionInfo for the
 * message content and chat id, copies its style and item position into the base view, and then
 * runs initSendFailedViews. That method inflates the base frame and places the provider's view
 * inside contentView. bindMessage runs after construction: it fills the frame's time, avatar, name
 * and send status, then lets the provider bind the content. setStyle rebuilds the frame for style
 * 0 or 4.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

public class ChatLocationMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {
    
    /**
     * View returned by MessageProvider.createContentView and handed back by getContentView; stays
     * null when no provider is set or the provider returns none.
     */
    private View locationView;
    /**
     * Set only by the provider-based constructor; the other constructors leave it unset.
     */
    private Context hostContext;
    private EmotionInfo locationInfo;
    MessageProvider messageProvider;
    
    public ChatLocationMsgView(Context context) {
        this(context, null);
    }
    
    public ChatLocationMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ChatLocationMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // messageProvider is still null on this path, so only the base frame is inflated.
        initSendFailedViews();
    }
    
    public ChatLocationMsgView(Context context, ChatKitMessage msg, long chatId, MessageProvider messageProvider) {
        super(context);
        hostContext = context;
        this.messageProvider = messageProvider;
        // A null EmotionInfo leaves style and itemPosition at the base view's values.
        locationInfo = messageProvider.getEmotionInfo(msg.content, chatId);
        if (locationInfo != null) {
            style = locationInfo.getStyle();
            itemPosition = locationInfo.getItemPosition();
        }
        
        // Runs after the provider and style are set, because createContentView receives the style
        // chosen above.
        initSendFailedViews();
    }
    
    private void initSendFailedViews() {
        super.inflateFrame();
        // Without a provider the frame has no content view and no click handling.
        if (messageProvider == null) {
            return;
        }
        locationView = messageProvider.createContentView(hostContext, null, style);
        if (locationView != null) {
            contentView.addView(locationView);
        }
        // Both listeners pass the provider-created view and message.content, so a message has to
        // be bound before the first tap; the long click returns false, leaving the event
        // unconsumed.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageProvider.onContentClick(locationView, message.content);
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View view) {
                messageProvider.onContentLongClick(locationView, message.content);
                return false;
            }
        });
    }
    
    public void bindMessage(int position, ChatKitMessage ChatKitMessage) {
        if (ChatKitMessage == null) {
            return;
        }
        
        message = ChatKitMessage;
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        messageProvider.bindContentView(locationView, position, message.content);
    }
    
    // 内容视图由MessageProvider创建，不使用布局资源
    @Override
    public int getContentLayoutResource() {
        return 0;
    }
    
    @Override
    protected View getContentView() {
        return locationView;
    }
    
    public MessageProvider getMessageProvider() {
        return messageProvider;
    }
    
    public void setStyle(int style) {
        // Any value other than 0 or 4 is ignored; an accepted value clears every child and runs
        // initSendFailedViews again, creating a new provider view for the new style.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initSendFailedViews();
        }
    }
}
