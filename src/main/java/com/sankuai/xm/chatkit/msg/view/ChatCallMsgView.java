package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.CallMsgInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

/**
 * 通话消息内容显示View
 */
public class ChatCallMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {
    private TextView messageText;
    private ImageView unreadIcon;

    public ChatCallMsgView(Context context) {
        this(context, null);
    }

    public ChatCallMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatCallMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initSendFailedViews() {
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        bindMessageText();
    }

    private void initViews() {
        inflateFrame();
        contentView.setPadding(0, 0, 0, 0);
        messageText = contentView.findViewById(R.id.xmui_tv_chat_call_msg);
        unreadIcon = contentView.findViewById(R.id.xmui_iv_chat_call_unread);
        findViewById(R.id.xmui_rl_chat_msg_call_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onMsgClick(ChatCallMsgView.this);
                }
            }
        });
    }

    private void bindMessageText() {
        CallMsgInfo callMsgInfo = (CallMsgInfo) message.attachment;

        if (callMsgInfo != null) {
            switch (style) {
                case 0:
                    messageText.setText(callMsgInfo.getDisplayText(false));
                    break;
                case 4:
                    messageText.setText(callMsgInfo.getDisplayText(true));
                    break;
            }
        }
    }

    @Override
    protected void updateSendStatus() {
        super.updateSendStatus();
        if (style == 0) {
            CallMsgInfo callMsgInfo = (CallMsgInfo) message.attachment;
            if (callMsgInfo.isUnread()) {
                unreadIcon.setVisibility(VISIBLE);
            } else {
                unreadIcon.setVisibility(GONE);
            }
        }
    }

    @Override
    public int getContentLayoutResource() {
        if (style == 0) {
            return R.layout.xmui_chatmsg_call_left;
        } else {
            return R.layout.xmui_chatmsg_call_right;
        }
    }

    /**
     * 设置聊天消息，此方法必须被调用才能正确显示消息内容
     *
     * @param msg 要显示的消息
     */
    public void setMessage(ChatKitMessage msg) {
        if (msg != null) {
            this.message = msg;
            initSendFailedViews();
        }
    }

    /**
     * 设置消息内容布局的样式
     *
     * @param style 样式，可取0（对方消息样式）或4（我方消息样式）
     */
    public void setStyle(int style) {
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initViews();
        }
    }
}
