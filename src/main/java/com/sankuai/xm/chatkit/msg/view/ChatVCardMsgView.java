/*
 * Shows a contact-card message: a portrait, a nickname and a detail line inside a left or right
 * bubble. initView inflates the frame, picks the bubble background and portrait radius, finds the
 * child views and forwards clicks and long presses to the base listeners. setMessage stores the
 * message, and refresh updates time, avatar, name and send status before bindContent draws the
 * card fields. setVCardInfo fills those fields afterwards and redraws them, so the card text stays
 * blank until it is called.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.chatkit.ChatKit;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitVCardInfo;
import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.chatkit.util.ImageLoader;
import com.sankuai.xm.chatkit.widget.RoundImageView;

public class ChatVCardMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {

    public RoundImageView portraitView = null;
    public TextView nickView = null;
    public TextView detailView = null;
    public TextView kindView = null;
    /**
     * These start empty, so bindContent shows blank text before setVCardInfo supplies values.
     */
    private String nickName = "";
    private String portraitUrl = "";
    private String detailText = "";

    public ChatVCardMsgView(Context context) {
        this(context, null);
    }

    public ChatVCardMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatVCardMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatVCardMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 刷新view
     */
    private void refresh() {
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        bindContent();
    }

    /**
     * 初始化vcard视图
     */
    private void initView() {
        super.inflateFrame();
        // Style 0 gets the left background; any other style, such as 4, gets the right one.
        if (style != 0) {
            contentView.setBackgroundResource(R.drawable.xmui_selector_chat_vcard_msg_bg_right);
        } else {
            contentView.setBackgroundResource(R.drawable.xmui_selector_chat_vcard_msg_bg_left);
        }
        portraitView = (RoundImageView) contentView.findViewById(R.id.xmui_img_chat_vcard_content_portrait);
        // A round portrait uses a fixed 45 dp radius; otherwise it uses the base rectRadius.
        if (roundPortrait) {
            portraitView.setRectAdius(DensityUtils.dpToPx(context, 45.0F));
        } else {
            portraitView.setRectAdius(rectRadius);
        }
        nickView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_vcard_content_nick);
        detailView = (TextView) contentView.findViewById(R.id.xmui_chat_msg_vcard_detail);
        kindView = (TextView) contentView.findViewById(R.id.xmui_other_msg_kind);

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing when no click listener is set.
                if (msgClickListener != null) {
                    msgClickListener.onMsgClick(ChatVCardMsgView.this);
                }
            }
        });

        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatVCardMsgView.this);
                    return true;
                }
                // Without a listener the long press is left unconsumed.
                return false;
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindContent() {
        // The default avatar resource is passed in both resource slots of the loader call.
        ImageLoader.loadImage(context, portraitUrl, ChatKit.getInstance().getUiConfig().getDefaultAvatarRes(),
                ChatKit.getInstance().getUiConfig().getDefaultAvatarRes(), portraitView);

        // TextUtils.isEmpty is true for null or "", so a null name clears the text instead of
        // passing null to setText.
        if (!TextUtils.isEmpty(nickName)) {
            nickView.setText(nickName);
        } else {
            nickView.setText("");
        }
        if (!TextUtils.isEmpty(detailText)) {
            detailView.setText(detailText);
        } else {
            detailView.setText("");
        }
    }

    /**
     * 提供名片消息内容区域的布局
     */
    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_vcard_content;
    }

    /**
     * 设置消息体
     */
    public void setMessage(ChatKitMessage message) {
        // A null message is ignored, and the previous content stays on screen.
        if (message != null) {
            this.message = message;
            refresh();
        }
    }

    /**
     * 设置圆角矩形半径
     */
    @Override
    public void setRectRadius(float height) {
        super.setRectRadius(height);
        // Null only before initView has looked the portrait up; after that, the new radius is
        // applied directly.
        if (portraitView != null) {
            portraitView.setRectAdius(rectRadius);
        }
    }

    /**
     * 设置消息气泡样式
     */
    public void setStyle(int style) {
        // Styles other than 0 and 4 are ignored; a valid one rebuilds the views so the bubble
        // background matches.
        if (style != 0 && style != 4) {
            return;
        }

        this.style = style;

        // Children are cleared first, so the frame freshly inflated by initView replaces the old
        // one rather than joining it.
        removeAllViewsInLayout();
        initView();
    }

    public void setVCardInfo(String nickName, String portraitUrl, String detailText) {
        // Info is applied only when the current message carries a ChatKitVCardInfo. Otherwise the
        // arguments are dropped, so setMessage must come first.
        if (message != null && message.attachment instanceof ChatKitVCardInfo) {
            this.nickName = nickName;
            this.portraitUrl = portraitUrl;
            this.detailText = detailText;

            bindContent();
        }
    }
}
