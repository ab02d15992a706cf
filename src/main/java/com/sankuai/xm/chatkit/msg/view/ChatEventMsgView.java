/*
 * Shows an event message whose view comes from a MessageProvider and sits inside a dedicated event
 * layout, rather than the standard frame the sibling message views inflate. The provider-based
 * constructor reads the style and item position from the provider's info before building.
 * refreshMessage updates only the time and then lets the provider redraw. Taps on the event layout
 * are forwarded to the provider together with the bound message's content.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.chatkit.provider.MessageProvider;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

public class ChatEventMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {

    private View eventView;
    private EmotionInfo eventInfo;
    MessageProvider messageProvider;
    private Context context;

    public ChatEventMsgView(Context context) {
        this(context, null);
    }

    public ChatEventMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatEventMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context is stored before building because the event layout is inflated from it.
        this.context = context;
        initSendFailedViews();
    }

    /**
     * 构建一个事件消息布局
     *
     * @param context         上下文
     * @param chatKitMessage  消息实体
     * @param sessionId       会话id
     * @param messageProvider 消息布局提供者接口
     */
    public ChatEventMsgView(Context context, ChatKitMessage chatKitMessage, long sessionId, MessageProvider messageProvider) {
        super(context);
        this.context = context;
        this.messageProvider = messageProvider;
        eventInfo = messageProvider.getMsgInfo(chatKitMessage.content, sessionId);
        if (eventInfo != null) {
            style = eventInfo.getStyle();
            itemPosition = eventInfo.getItemPosition();
        }
        initSendFailedViews();
    }

    private void initSendFailedViews() {
        // The event layout is inserted as the first child of this view, at full width and wrapped
        // height. The provider's view is added inside it at its wrapped size.
        LinearLayout eventLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xmui_chatmsg_event, null);
        addView(eventLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        eventView = messageProvider != null ? messageProvider.createView(context, null, style) : null;
        if (eventView != null) {
            eventLayout.addView(eventView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // The handler reads message.content at tap time, so the content passed is that of
        // whichever message is bound when the tap happens.
        eventLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageProvider.onMsgClick(eventView, message.content);
            }
        });

        eventLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so a click may also follow on
                // release.
                messageProvider.onMsgLongClick(eventView, message.content);
                return false;
            }
        });
    }

    /**
     * 重新刷新事件消息
     *
     * @param sendStatus 消息新状态
     * @param msg        要刷新的消息实体
     */
    public void refreshMessage(int sendStatus, ChatKitMessage msg) {
        // Unlike the other provider views, only the time is refreshed; avatar, name and send
        // status are left as they are.
        if (msg == null) {
            return;
        }
        this.message = msg;
        updateTimeView();
        messageProvider.refreshView(eventView, sendStatus, msg.content);
    }

    @Override
    public int getContentLayoutResource() {
        return 0;
    }

    /**
     * 设置消息内容布局的样式
     *
     * @param style 样式，可取0或4
     */
    public void setStyle(int style) {
        // Only 0 or 4 are accepted; every child is removed and the event layout is inflated and
        // filled again.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initSendFailedViews();
        }
    }
}
