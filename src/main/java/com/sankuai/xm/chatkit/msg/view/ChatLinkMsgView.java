/*
 * Shows a link message whose inner view comes from a MessageProvider. Its only constructor asks
 * the provider for the message's info to set the style and item position. It then builds the frame
 * and adds the provider's view to the container. refreshMessage updates the time, avatar and send
 * status before the provider redraws, and taps are forwarded to the provider with the bound
 * message's content.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.view.View;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

/**
 * 链接消息内容显示View，内容View由{@link MessageProvider}提供
 */
public class ChatLinkMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {
    private View linkView;
    private MessageProvider messageProvider;
    private EmotionInfo linkInfo;

    /**
     * 构建一个链接消息布局
     *
     * @param context         上下文
     * @param chatKitMessage  消息实体
     * @param sessionId       会话id
     * @param messageProvider 消息布局提供者接口
     */
    public ChatLinkMsgView(Context context, ChatKitMessage chatKitMessage, long sessionId, MessageProvider messageProvider) {
        super(context);
        this.messageProvider = messageProvider;
        // The provider is dereferenced without a check, so it must not be null; a null info keeps
        // the base style and position.
        linkInfo = messageProvider.getMsgInfo(chatKitMessage.content, sessionId);
        if (linkInfo != null) {
            style = linkInfo.getStyle();
            itemPosition = linkInfo.getItemPosition();
        }
        initSendFailedViews();
    }

    private void initSendFailedViews() {
        inflateFrame();
        // The parent passed is null, so the provider creates its view without parent layout
        // params; a null view leaves the container empty.
        linkView = messageProvider.createView(context, null, style);
        if (linkView != null) {
            contentView.addView(linkView);
        }

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageProvider.onMsgClick(linkView, message.content);
            }
        });

        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                messageProvider.onMsgLongClick(linkView, message.content);
                // Returning false leaves the long press unconsumed, so a click may also follow on
                // release.
                return false;
            }
        });
    }

    /**
     * 重新刷新链接消息
     *
     * @param sendStatus 消息新状态
     * @param msg        要刷新的消息实体
     */
    public void refreshMessage(int sendStatus, ChatKitMessage msg) {
        if (msg == null) {
            return;
        }
        this.message = msg;
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        messageProvider.refreshView(linkView, sendStatus, msg.content);
    }

    @Override
    public int getContentLayoutResource() {
        // Returns the single-link layout resource, whereas the emotion, event and general views
        // return 0.
        return R.layout.xmui_chatmsg_single_link_content;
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
        // Only 0 or 4 are accepted; the frame is rebuilt and the provider is asked for a new view
        // in that style.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initSendFailedViews();
        }
    }
}
