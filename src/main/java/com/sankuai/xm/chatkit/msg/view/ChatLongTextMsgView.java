/*
 * Shows a long-text chat message whose content view comes from a MessageProvider, with each
 * provider call in this class guarded against a missing provider. The provider-based constructor
 * looks up an EmotionInfo for the content and chat id to pick style and item position.
 * initSendFailedViews then inflates the frame and adds the provider's view to contentView.
 * bindMessage, also reached through setMessage, refreshes the frame's time, avatar, name and send
 * status and hands the whole message to the provider's bindMessageView.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

public class ChatLongTextMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {
    
    /**
     * Provider-created view placed inside the frame's contentView; null when there is no provider
     * or the provider returned none.
     */
    private View contentView2;
    private MessageProvider messageProvider;
    private EmotionInfo msgInfo;
    
    public ChatLongTextMsgView(Context context) {
        this(context, null);
    }
    
    public ChatLongTextMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ChatLongTextMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // messageProvider is still null here, so only the frame is inflated.
        initSendFailedViews();
    }
    
    public ChatLongTextMsgView(Context context, ChatKitMessage msg, long chatId, MessageProvider messageProvider) {
        super(context);
        this.messageProvider = messageProvider;
        // The guard lets a null provider produce a plain frame instead of failing on the lookup.
        if (this.messageProvider != null) {
            msgInfo = messageProvider.getEmotionInfo(msg.content, chatId);
        }
        if (msgInfo != null) {
            style = msgInfo.getStyle();
            itemPosition = msgInfo.getItemPosition();
        }
        
        initSendFailedViews();
    }
    
    private void initSendFailedViews() {
        super.inflateFrame();
        if (messageProvider == null) {
            return;
        }
        
        // Receives the style fixed in the constructor, so style must be set before this method
        // runs.
        contentView2 = messageProvider.createContentView(context, null, style);
        if (contentView2 != null) {
            contentView.addView(contentView2);
        }
        // These listeners pass the tapped contentView itself, not contentView2, plus the current
        // content; message.content is read, so a message must be bound first. The long click
        // returns false.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageProvider != null) {
                    messageProvider.onContentClick(v, message.content);
                }
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View view) {
                if (messageProvider != null) {
                    messageProvider.onContentLongClick(view, message.content);
                }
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
        if (messageProvider != null) {
            // The provider receives the full message here, not only its content.
            messageProvider.bindMessageView(contentView2, position, message);
        }
    }
    
    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chat_long_text_content;
    }
    
    /**
     * 设置消息
     * @param message
     */
    public void setMessage(ChatKitMessage message) {
        // A null message is ignored and the previous one kept; the bind uses itemPosition, which
        // is the EmotionInfo value or the base class default.
        if (message != null) {
            this.message = message;
            bindMessage(itemPosition, this.message);
        }
    }
}
