/*
 * Shows an emotion message whose inner view, click handling and refresh all come from a
 * MessageProvider. The provider-based constructor asks the provider for the message's info to pick
 * the style and item position. It then builds the frame and adds the provider's view.
 * refreshMessage later updates the frame parts and lets the provider redraw. Without a provider,
 * only the empty frame is built.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

/**
 * 表情消息内容显示View，内容View由{@link MessageProvider}提供
 */
public class ChatEmotionMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {
    private View emotionView;
    private EmotionInfo emotionInfo;
    MessageProvider messageProvider;
    private Context context;

    public ChatEmotionMsgView(Context context) {
        this(context, null);
    }

    public ChatEmotionMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No provider is set on this path, so the build step only inflates the frame and returns.
     */
    public ChatEmotionMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSendFailedViews();
    }

    /**
     * 构建一个表情消息布局
     *
     * @param context         上下文
     * @param chatKitMessage  消息实体
     * @param sessionId       会话id
     * @param messageProvider 消息布局提供者接口
     */
    public ChatEmotionMsgView(Context context, ChatKitMessage chatKitMessage, long sessionId, MessageProvider messageProvider) {
        super(context);
        this.context = context;
        this.messageProvider = messageProvider;
        // The style and position come from the provider's info; when it returns null, the base
        // defaults stay.
        emotionInfo = messageProvider.getMsgInfo(chatKitMessage.content, sessionId);
        if (emotionInfo != null) {
            style = emotionInfo.getStyle();
            itemPosition = emotionInfo.getItemPosition();
        }
        initSendFailedViews();
    }

    private void initSendFailedViews() {
        inflateFrame();
        if (messageProvider == null) {
            return;
        }
        // The parent passed is null, so the provider creates its view without parent layout
        // params. A null view leaves the container empty, but the click handlers are still
        // attached.
        emotionView = messageProvider.createView(context, null, style);
        if (emotionView != null) {
            contentView.addView(emotionView);
        }

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageProvider.onMsgClick(emotionView, message.content);
            }
        });

        // Returning false leaves the long press unconsumed, so the framework may also deliver a
        // click when the finger lifts.
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                messageProvider.onMsgLongClick(emotionView, message.content);
                return false;
            }
        });
    }

    /**
     * 重新刷新表情消息
     *
     * @param sendStatus 消息新状态
     * @param msg        要刷新的消息实体
     */
    public void refreshMessage(int sendStatus, ChatKitMessage msg) {
        // A null message is ignored; otherwise the time, avatar and send status are refreshed
        // before the provider redraws with the new status.
        if (msg == null) {
            return;
        }
        this.message = msg;
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        messageProvider.refreshView(emotionView, sendStatus, msg.content);
    }

    @Override
    public int getContentLayoutResource() {
        return 0;
    }

    @Override
    protected View getContentView() {
        return emotionView;
    }

    /**
     * 获取消息布局提供者接口实例
     *
     * @return {@link MessageProvider}实例
     */
    public MessageProvider getMessageProvider() {
        return messageProvider;
    }

    /**
     * 设置消息内容布局的样式
     *
     * @param style 样式，可取0（对方消息样式）或4（我方消息样式）
     */
    public void setStyle(int style) {
        // Only 0 or 4 are accepted; the layout is rebuilt and the provider is asked for a new view
        // in that style.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initSendFailedViews();
        }
    }
}
