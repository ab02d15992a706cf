/*
 * Shows a message whose inner view comes from a MessageProvider, and resizes the frame's content
 * container to the provider view's own width and height. The provider-based constructor reads the
 * style and item position from the provider's info before building. refreshMessage updates the
 * frame parts and lets the provider redraw. Both click handlers skip the provider when it is null,
 * so views built without a provider ignore taps.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

/**
 * 普通消息内容显示View，内容View由{@link MessageProvider}提供
 */
public class ChatGeneralMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {
    private View generalView;
    private Context context;
    private MessageProvider messageProvider;
    private EmotionInfo generalInfo;

    public ChatGeneralMsgView(Context context) {
        this(context, null);
    }

    public ChatGeneralMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatGeneralMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context is stored before building because the provider's view is created from it.
        this.context = context;
        initSendFailedViews();
    }

    /**
     * 构建一个普通消息布局
     *
     * @param context         上下文
     * @param chatKitMessage  消息实体
     * @param sessionId       会话id
     * @param messageProvider 消息布局提供者接口
     */
    public ChatGeneralMsgView(Context context, ChatKitMessage chatKitMessage, long sessionId, MessageProvider messageProvider) {
        super(context);
        this.context = context;
        this.messageProvider = messageProvider;
        generalInfo = messageProvider.getMsgInfo(chatKitMessage.content, sessionId);
        if (generalInfo != null) {
            style = generalInfo.getStyle();
            itemPosition = generalInfo.getItemPosition();
        }
        initSendFailedViews();
    }

    private void initSendFailedViews() {
        inflateFrame();

        // Unlike the sibling views, the container is passed as the parent, so the provider can
        // produce layout params that suit it.
        generalView = messageProvider == null ? null : messageProvider.createView(context, contentView, style);
        if (generalView != null) {
            contentView.addView(generalView);
            // 内容容器的宽高与提供的View保持一致
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            params.width = generalView.getLayoutParams().width;
            params.height = generalView.getLayoutParams().height;
            contentView.setLayoutParams(params);
        }

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageProvider != null) {
                    messageProvider.onMsgClick(generalView, message.content);
                }
            }
        });

        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (messageProvider != null) {
                    messageProvider.onMsgLongClick(generalView, message.content);
                }
                // Returning false leaves the long press unconsumed, so a click may also follow on
                // release.
                return false;
            }
        });
    }

    /**
     * 重新刷新普通消息
     *
     * @param sendStatus 消息新状态
     * @param msg        要刷新的消息实体
     */
    public void refreshMessage(int sendStatus, ChatKitMessage msg) {
        // A null message is ignored. messageProvider is used here without a null check, so this
        // method needs a view built with the provider-based constructor.
        if (msg == null) {
            return;
        }
        this.message = msg;
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        messageProvider.refreshView(generalView, sendStatus, msg.content);
    }

    @Override
    public int getContentLayoutResource() {
        return 0;
    }

    @Override
    protected View getContentView() {
        return generalView;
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
        // Only 0 or 4 are accepted; the frame is inflated again and the provider is asked for a
        // new view in that style.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initSendFailedViews();
        }
    }
}
