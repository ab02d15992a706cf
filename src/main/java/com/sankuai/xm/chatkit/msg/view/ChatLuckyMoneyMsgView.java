/*
 * Shows a lucky-money chat message: a frame whose content area gets a side-dependent background
 * and a greetings text. The constructors only build the view through initView, and nothing is
 * shown until setMessage stores a message and initSendFailedViews fills the time, avatar, name,
 * send status and greetings. Taps and long taps go to the base class's message listeners with this
 * view as argument. setStyle rebuilds the frame for style 0 or 4 with the matching background.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.LuckyMoneyContent;

public class ChatLuckyMoneyMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {
    
    /**
     * Looked up in the content layout each time initView runs; a rebuild replaces it.
     */
    private TextView greetingsView;
    
    public ChatLuckyMoneyMsgView(Context context) {
        this(context, null);
    }
    
    public ChatLuckyMoneyMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ChatLuckyMoneyMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    /**
     * Frame parts are filled before the greetings; message must be non-null, which setMessage
     * ensures.
     */
    private void initSendFailedViews() {
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        bindGreetings();
    }
    
    private void bindGreetings() {
        // A null or non-LuckyMoneyContent attachment leaves the current greeting text as it is.
        if (message.attachment instanceof LuckyMoneyContent) {
            LuckyMoneyContent luckyMoneyContent = (LuckyMoneyContent) message.attachment;
            greetingsView.setText(luckyMoneyContent.greetings);
        }
    }
    
    private void initView() {
        super.inflateFrame();
        // 根据左右消息使用不同的背景图
        if (style != 0) {
            contentView.setBackgroundResource(R.drawable.xmui_selector_lucky_money_bg_right_default);
        } else {
            contentView.setBackgroundResource(R.drawable.xmui_selector_lucky_money_bg_left_default);
        }
        
        // Looked up after inflateFrame so it points into the freshly inflated frame rather than
        // one removed by setStyle.
        greetingsView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_lucky_money_greetings);
        
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onMsgClick(ChatLuckyMoneyMsgView.this);
                }
            }
        });
        
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatLuckyMoneyMsgView.this);
                    // Returning true marks the long click as consumed.
                    return true;
                }
                // Without a listener the long click is reported as not consumed.
                return false;
            }
        });
    }
    
    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_lucky_money_content;
    }
    
    public void setMessage(ChatKitMessage message) {
        if (message != null) {
            this.message = message;
            initSendFailedViews();
        }
    }
    
    public void setStyle(int style) {
        // Other values are ignored; initView does not rebind the current message, so setMessage is
        // needed to fill the rebuilt views.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }
}
