/*
 * Abstract RelativeLayout that frames one chat message: it inflates a left, middle or right frame
 * chosen by style, inflates the subclass's content layout into that frame's stub, and keeps the
 * avatar, nickname, timestamp, send-status and read-receipt views in step with the ChatKitMessage
 * in the message field. Settings come first from the ChatKit global config and are then overridden
 * by XML attributes in the constructor, so a subclass must call inflateFrame only after style is
 * final. The update methods read message, so it must be set before they run. Time, status and
 * below-message views are ViewStubs inflated lazily on first need and cached in fields, and click
 * events go to listener fields, each invoked with this whole view.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.ChatKit;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.chatkit.util.ImageLoader;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.widget.RoundImageView;

/**
 * C lets a subclass carry its own config type, which getCustomizingConfig returns without a cast.
 */
public abstract class BaseChatMsgView<C extends BaseChatMsgView.CustomizingConfig> extends RelativeLayout {

    /**自定义时控制项的配置*/
    public static class CustomizingConfig {
        /**是否启用头像，在自定义布局时使用*/
        private boolean avatarEnabled;
        /**是否启用名称，在自定义布局时使用*/
        private boolean nameEnabled;

        /**
         * Both flags start false and have no setter in this class, so a non-null config left at
         * its defaults turns off both the avatar and the name updates in updateAvatarAndName.
         */
        public boolean isAvatarEnabled() {
            return avatarEnabled;
        }

        public boolean isNameEnabled() {
            return nameEnabled;
        }

    }
    /**
     * 时间戳显示与隐藏，可用值：0，4，8
     *     xml文件和java代码都可以设置，以最后调用的为准
     */
    public int stampVisibility = View.GONE;
    protected ChatKitMessage.ChatType msgChatType;

    public ChatKitMessage message;//消息
    public int itemPosition; //用来被定位
    /**
     * Kept from the constructor; updateSendStatus returns early when it is null.
     */
    public Context context;
    /**
     * Starts from the global config and may be overridden by XML; it is applied to the avatar only
     * while roundPortrait is false.
     */
    public float rectRadius;//普通图像圆角大小

    public int style = 4; //气泡样式：0 左侧，8 居中，其他为右侧
    /**
     * When true the avatar radius becomes half the portrait dimension, which draws a circle.
     */
    public boolean roundPortrait;
    public boolean interceptTouch = false; //是否拦截事件,默认为false

    /**
     * Root of the subclass content layout, or of the empty layout when getContentLayoutResource
     * returns 0; null until inflateFrame runs.
     */
    public ViewGroup contentView;//显示主体
    public TextView nameView; //昵称
    public RoundImageView avatarView; //头像
    /**
     * This view and sendFailedView come from the status ViewStub and stay null until
     * updateSendStatus first needs them.
     */
    public ProgressBar sendingView; //发送中view
    public ImageView sendFailedView; //发送失败view
    public TextView failTipView; //消息失败提示view
    /**
     * Null until the first update that runs with a VISIBLE stamp and a message.
     */
    public RelativeLayout timeLayout; //时间戳布局
    /**
     * Null until the first message with needReceipt set.
     */
    public RelativeLayout belowLayout; //底部提示布局
    public TextView timeView; //时间view
    public TextView statusView; //已读，已送，未读计数等提示状态

    public CheckBox forwardCheckBox; // 消息转发 checkbox

    AvatarClickListener avatarClickListener;
    AvatarLongClickListener avatarLongClickListener;
    SendFailedBtnClickListener sendFailedListener;
    ReceiptStatusBtnClickListener receiptStatusListener;
    MsgClickListener msgClickListener;
    MsgLongClickListener msgLongClickListener;

    /**
     * Null means both the avatar and the name are updated.
     */
    private C customizingConfig;
    /**
     * Set by inflateFrame, using the left avatar resource for style 0 and the right one for other
     * styles; it serves as both the loading image and the error image.
     */
    private Drawable avatarPlaceholder;

    /**
     * Applied to the name view by inflateFrame only for style 0 frames; other styles always hide
     * the name there.
     */
    private int nickVisibility = View.VISIBLE;

    /**
     * Layout inflated into the frame's content stub; returning 0 inflates an empty layout instead.
     */
    public abstract int getContentLayoutResource();

    public BaseChatMsgView(Context context) {
        this(context, null);
    }

    public BaseChatMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Config values are read before the edit-mode check so layout previews still get them, and the
     * XML attributes parsed afterward override them. No frame is inflated here.
     */
    public BaseChatMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        rectRadius = ChatKit.getInstance().getConfig().getRectRadius();
        roundPortrait = ChatKit.getInstance().getConfig().isRoundPortrait();
        if (isInEditMode())
            return;
        parseAttributes(attrs);
    }

    /**
     * Each default is the field's current value, so an attribute missing from XML keeps the config
     * value.
     */
    private void parseAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatMsgView);
        rectRadius = a.getFloat(R.styleable.ChatMsgView_chatkit_msgView_rectRadius, rectRadius);
        roundPortrait = a.getBoolean(R.styleable.ChatMsgView_chatkit_msgView_roundPortrait, roundPortrait);
        nickVisibility = a.getInt(R.styleable.ChatMsgView_chatkit_msgView_nickVisibility, nickVisibility);
        stampVisibility = a.getInt(R.styleable.ChatMsgView_chatkit_msgView_stampVisibility, stampVisibility);
        style = a.getInt(R.styleable.ChatMsgView_chatkit_msgView_style, style);

        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
    }

    /**
     * A ViewStub can be inflated only once and then leaves the hierarchy, so a second call would
     * find no stub. Callers check the fields for null first.
     */
    private void initSendFailedViews() {
        RelativeLayout statusLayout = (RelativeLayout) ((ViewStub) findViewById(R.id.xmui_chat_msg_status))
                .inflate();
        sendFailedView = (ImageView) statusLayout.findViewById(R.id.xmui_img_chat_msg_send_failed);
        sendingView = (ProgressBar) statusLayout.findViewById(R.id.xmui_progress_chat_msg_sendding);
        sendFailedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendFailedListener != null) {
                    sendFailedListener.onSendFailedBtnClick(BaseChatMsgView.this);
                }
            }
        });

    }

    /**
     * Builds the frame for the current style. Each call adds another frame child, so it runs once
     * after style is final; ChatCalendarMsgView.setStyle clears the children before calling it
     * again.
     */
    public void inflateFrame() {
        RelativeLayout parent;
        // Style 4 (the default), and any value other than 0 or 8, takes the right frame.
        switch (style) {
            case 0: //左侧
                parent = (RelativeLayout) LayoutInflater.from(context).inflate(
                        R.layout.xmui_chatmsg_frame_left, null);
                avatarPlaceholder = getResources().getDrawable(ChatKit.getInstance().getConfig().getLeftAvatarResId());
                break;
            case 8: //居中
                parent = (RelativeLayout) LayoutInflater.from(context).inflate(
                        R.layout.xmui_chatmsg_frame_middle, null);
                avatarPlaceholder = getResources().getDrawable(ChatKit.getInstance().getConfig().getRightAvatarResId());
                break;
            default: //右侧
                parent = (RelativeLayout) LayoutInflater.from(context).inflate(
                        R.layout.xmui_chatmsg_frame_right, null);
                avatarPlaceholder = getResources().getDrawable(ChatKit.getInstance().getConfig().getRightAvatarResId());
                break;
        }
        ViewStub contentStub = (ViewStub) parent.findViewById(R.id.xmui_rl_chatmsg_content);
        int layoutId = getContentLayoutResource();
        // 0 means the subclass has no content layout; inflating the empty layout still keeps
        // contentView non-null.
        if (layoutId == 0) {
            contentStub.setLayoutResource(R.layout.empty);
        } else {
            contentStub.setLayoutResource(layoutId);
        }

        contentView = (ViewGroup) contentStub.inflate();
        forwardCheckBox = parent.findViewById(R.id.cb_forward_checkbox);

        // The frame must be attached first, because the findViewById calls below search this
        // view's children.
        addView(parent);
        avatarView = (RoundImageView) findViewById(R.id.xmui_img_chat_msg_portrait);
        if (roundPortrait) {
            // Half the portrait size makes a circle; for example, a 40 px portrait gets radius 20.
            avatarView.setRectAdius(getResources().getDimensionPixelSize(
                    R.dimen.xmui_chat_msg_portrait_size) / 2);
        } else {
            avatarView.setRectAdius(rectRadius);
        }

        nameView = (TextView) findViewById(R.id.xmui_tv_chat_msg_nick);
        // The nickname shows only on the left frame, and there nickVisibility (from XML or
        // setNickVisibility) decides.
        if (style != 0) {
            nameView.setVisibility(GONE);
        } else {
            nameView.setVisibility(nickVisibility);
        }

        failTipView = (TextView) findViewById(R.id.xmui_chat_message_fail_tip_text);
        statusView = (TextView) findViewById(R.id.xmui_status_text);
    }

    /**
     * fullPadding picks the larger pair of dimensions. The corner padding goes on the left edge
     * for style 0 and on the right edge for every other style, and the other three edges share the
     * plain padding. contentView must already exist.
     */
    public void setContentPaddings(boolean fullPadding) {
        int padding;
        if (fullPadding) {
            padding = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_full_content_padding);
        } else {
            padding = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding);
        }
        int padding2Corner;
        if (fullPadding) {
            padding2Corner = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_full_content_padding_corner);
        } else {
            padding2Corner = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding_corner);
        }
        if (style == 0) {//左边
            contentView.setPadding(padding2Corner, padding, padding, padding);
        } else {//右边或居中
            contentView.setPadding(padding, padding, padding2Corner, padding);
        }
    }

    /**
     * 设置消息发送状态
     */
    public void setSendStatus(int status) {
        // Without a message the status is dropped, because there is nothing to store it in or
        // redraw.
        if (message != null) {
            message.sendStatus = status;
            updateSendStatus();
        }
    }

    /**
     * Last URL handed to the image loader; it lets repeated binds of the same non-empty URL skip
     * reloading.
     */
    private String lastAvatarUrl = null;

    /**
     * The listeners are reattached on every call. The handlers read the listener fields at click
     * time, so a later setOnAvatarClickListener still takes effect.
     */
    protected void updateAvatarAndName() {
        // A null config enables both parts.
        if (getCustomizingConfig() == null || getCustomizingConfig().isAvatarEnabled()) {
            if (avatarView != null) {
                if (message != null) {
                    // The first load always happens, even for an empty URL, which shows the
                    // placeholder. After that, only a URL that differs from the last one
                    // reloads. An empty URL shows the placeholder.
                    if(TextUtils.isEmpty(lastAvatarUrl)){
                        // While the stored URL is null or empty, every call reloads: an empty
                        // avatarUrl is stored as empty, so the next bind loads the placeholder
                        // again.
                        ImageLoader.displayImage(context, message.avatarUrl, avatarPlaceholder, avatarPlaceholder, avatarView);
                        lastAvatarUrl=message.avatarUrl;
                    }else if(!TextUtils.equals(lastAvatarUrl,message.avatarUrl)){
                        ImageLoader.displayImage(context, message.avatarUrl, avatarPlaceholder, avatarPlaceholder, avatarView);
                        lastAvatarUrl=message.avatarUrl;
                    }
                }
                avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(avatarClickListener != null) {
                            avatarClickListener.avatarClick(BaseChatMsgView.this);
                        }
                    }
                });
                avatarView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (avatarLongClickListener != null) {
                            avatarLongClickListener.avatarLongClick(BaseChatMsgView.this);
                        }
                        // Always consumes the long press, with or without a listener, so no click
                        // follows it.
                        return true;
                    }
                });
            }
        }

        if (getCustomizingConfig() == null || getCustomizingConfig().isNameEnabled()) {
            if (nameView != null) {
                // Falls back to the sender id: for example, an empty nickName with senderUid 42
                // shows "42".
                if (message != null && !TextUtils.isEmpty(message.nickName)) {
                    nameView.setText(message.nickName);
                } else if (message != null) {
                    nameView.setText(String.valueOf(message.senderUid));
                } else {
                    // With no message the name is cleared.
                    nameView.setText("");
                }
            }
        }
    }

    /**
     * Only VISIBLE with a message inflates and fills the stamp. INVISIBLE or GONE is applied to an
     * existing layout only and never inflates it.
     */
    protected void updateTimeView() {
        if (stampVisibility == VISIBLE && message != null) {
            // The stub is gone after its one inflate, so the inflated layout is cached here and
            // reused.
            if (timeLayout == null) {
                timeLayout = (RelativeLayout) ((ViewStub) findViewById(R.id.xmui_chat_msg_time_viewstub))
                        .inflate();
                timeView = (TextView) timeLayout.findViewById(R.id.xmui_tv_chat_msg_time);
            }
            timeLayout.setVisibility(stampVisibility);
            String timeStr = DensityUtils.formatTimestamp(message.timestamp);
            timeView.setText(timeStr);
        } else if (timeLayout != null) {
            timeLayout.setVisibility(stampVisibility);
        }
    }

    /**
     * Changes statusView only when needReceipt is set; otherwise it leaves what updateSendStatus
     * just set. Style 4 (own message) shows the receipt state, and any other style shows a
     * disabled gray read mark.
     */
    protected void updateReceiptStatus(){
        if(statusView==null){
            return;
        }
        if(message.needReceipt){
            if(style==4){//self显示 未读数 or 已读
                // Only sendStatus 0 shows a receipt; any other status hides the view but keeps its
                // space.
                if(message.sendStatus!=0){
                    statusView.setVisibility(View.INVISIBLE);
                }else{
                    statusView.setTextColor(getResources().getColor(R.color.xmui_main_blue));
                    // Negative, zero and positive counts each pick a branch. A negative count
                    // shows "unread" in a one-to-one Chat and hides the text in other chat types.
                    if(message.receiptCount<0){
                        if(message.chatType== ChatKitMessage.ChatType.Chat){//单聊时 未读
                            statusView.setVisibility(View.VISIBLE);
                            statusView.setText(R.string.xmui_chat_receipt_status_unread);
                            statusView.setEnabled(true);
                            statusView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(receiptStatusListener != null) {
                                        receiptStatusListener.onReceiptStatusBtnClick(BaseChatMsgView.this);
                                    }
                                }
                            });

                        }else{
                            statusView.setVisibility(View.INVISIBLE);
                        }
                    }else if(message.receiptCount==0){//已读
                        // Zero shows "read" for Chat and "all read" otherwise; the text stays
                        // clickable and reports to receiptStatusListener.
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setEnabled(true);
                        statusView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(receiptStatusListener != null) {
                                    receiptStatusListener.onReceiptStatusBtnClick(BaseChatMsgView.this);
                                }
                            }
                        });
                        if(message.chatType== ChatKitMessage.ChatType.Chat){
                            statusView.setText(R.string.xmui_chat_receipt_status_read);
                        }else{
                            statusView.setText(R.string.xmui_chat_receipt_status_all_read);
                        }
                    }else{ //未读
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setEnabled(true);
                        statusView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(receiptStatusListener != null) {
                                    receiptStatusListener.onReceiptStatusBtnClick(BaseChatMsgView.this);
                                }
                            }
                        });
                        if(message.chatType== ChatKitMessage.ChatType.Chat){
                            statusView.setText(R.string.xmui_chat_receipt_status_unread);
                        }else{
                            // For non-Chat types the count fills the format string; for example,
                            // receiptCount 3 formats with 3.
                            String unreadString=getResources().getString(R.string.xmui_chat_receipt_status_unread_with_count, message.receiptCount);
                            statusView.setText(unreadString);
                        }
                    }
                }

            }else{//非self显示  #已读#
                // For received messages, only sendStatus 7 shows the read text; any other status
                // leaves an empty, disabled view.
                statusView.setEnabled(false);
                statusView.setVisibility(View.VISIBLE);
                statusView.setTextColor(getResources().getColor(R.color.xmui_text_color_gray));
                if(message.sendStatus==7){
                    statusView.setText(R.string.xmui_chat_receipt_status_read);
                } else {
                    statusView.setText("");
                }

            }
        }
    }

    /**
     * 更新消息发送状况
     */
    @SuppressWarnings("deprecation")
    protected void updateSendStatus() {
        // message is read below without a null check, so it must be set before this runs;
        // setSendStatus checks that.
        if (context == null)
            return;
        // Case 6 has no break: it shows the fail tip and then falls into case 1, which shows the
        // failed icon and hides the spinner.
        switch (message.sendStatus) {
            case 6:
                if (failTipView != null)
                    failTipView.setVisibility(View.VISIBLE);
            case 1:
                if (sendFailedView == null || sendingView == null) {
                    //按需加载
                    initSendFailedViews();
                }
                sendFailedView.setVisibility(View.VISIBLE);
                sendingView.setVisibility(View.GONE);
                break;
            // Cases 2 and 4 both hide the fail tip and failed icon and show the spinner, inflating
            // the status stub if needed.
            case 2:
                if (failTipView != null)
                    failTipView.setVisibility(View.GONE);
                if (sendFailedView == null || sendingView == null) {
                    //按需加载
                    initSendFailedViews();
                }
                sendFailedView.setVisibility(View.GONE);
                sendingView.setVisibility(VISIBLE);
                break;
            case 4:
                if (failTipView != null)
                    failTipView.setVisibility(View.GONE);
                if (sendFailedView == null || sendingView == null) {
                    //按需加载
                    initSendFailedViews();
                }
                if (sendFailedView != null)
                    sendFailedView.setVisibility(View.GONE);
                sendingView.setVisibility(VISIBLE);
                break;
            // Case 5 and the default only hide views that already exist and never inflate the
            // stub.
            case 5:
                if (failTipView != null)
                    failTipView.setVisibility(View.GONE);
                if (sendFailedView != null)
                    sendFailedView.setVisibility(View.GONE);
                if (sendingView != null)
                    sendingView.setVisibility(View.GONE);
                break;
            default:
                if (sendFailedView != null)
                    sendFailedView.setVisibility(View.GONE);
                if (sendingView != null)
                    sendingView.setVisibility(View.GONE);
                if (failTipView != null)
                    failTipView.setVisibility(View.GONE);

        }
        // Status 5 shows a disabled red text. Every other status hides statusView here, and
        // updateReceiptStatus may then show it again, so these two steps must run in this order.
        if (statusView != null) {
            if (message.sendStatus == 5){
                statusView.setVisibility(View.VISIBLE);
                statusView.setTextColor(getResources().getColor(R.color.xmui_text_color_red_light));
                statusView.setText("撤回失败");
                statusView.setEnabled(false);
            } else {
                statusView.setVisibility(View.INVISIBLE);
            }
        }
        updateReceiptStatus();

        // The below-message line is inflated on the first message that needs a receipt; later
        // messages without one hide it.
        if (message.needReceipt) {
            if (belowLayout == null) {
                belowLayout = (RelativeLayout) ((ViewStub) findViewById(R.id.xmui_chat_msg_status_below))
                        .inflate();
            }
            belowLayout.setVisibility(View.VISIBLE);
            ((TextView) belowLayout.findViewById(R.id.xmui_tv_chat_msg_below_text)).setText(R.string.xmui_chat_receipt_text);
        } else if (belowLayout != null) {
            belowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 用来控制内部view触摸
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true makes this layout take touches before its children, so the avatar,
        // content and buttons stop receiving them.
        return interceptTouch;
    }

    public C getCustomizingConfig() {
        return customizingConfig;
    }

    /**
     * Takes effect on the next updateAvatarAndName call; nothing is redrawn here.
     */
    public void setCustomizingConfig(C customizingConfig) {
        this.customizingConfig = customizingConfig;
    }

    // setters and getters
    public void setSenderInfo(String nickName, String headUrl) {
        // The nickname is stored every time, but the views refresh only when the avatar URL
        // changes; a new nickname with the same URL stays undrawn until the next
        // updateAvatarAndName.
        if (message != null) {
            message.nickName = nickName;
            if (!TextUtils.equals(message.avatarUrl, headUrl)) {
                message.avatarUrl = headUrl;
                Log.d("zxc","setSenderInfo, message = "+message.avatarUrl+",message. msgUuid= "+message.msgUuid);
                updateAvatarAndName();
            }
        }
    }

    public void setOnSendFailedBtnClickListener(SendFailedBtnClickListener listener) {
        this.sendFailedListener = listener;
    }

    public void setOnReceiptStatusBtnClickListener(ReceiptStatusBtnClickListener listener) {
        this.receiptStatusListener = listener;
    }

    public void setOnMsgClickListener(MsgClickListener listener) {
        this.msgClickListener = listener;
    }

    public void setOnMsgLongClickListener(MsgLongClickListener listener) {
        this.msgLongClickListener = listener;
    }

    public TextView getNameView() {
        return nameView;
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public void setOnAvatarClickListener(AvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

    public void setOnAvatarLongClickListener(AvatarLongClickListener listener) {
        this.avatarLongClickListener = listener;
    }

    public void setNickVisibility(int visibility) {
        // Values other than VISIBLE, INVISIBLE or GONE are ignored. An accepted value is kept for
        // a later inflateFrame and is applied to an existing name view whatever the style.
        if (visibility == VISIBLE || visibility == INVISIBLE || visibility == GONE) {
            if (nameView != null) {
                nameView.setVisibility(visibility);
            }
            nickVisibility = visibility;
        }
    }

    public void setStampVisibility(int visibility) {
        // An accepted value is applied at once through updateTimeView, which inflates the stamp
        // only when VISIBLE and a message is set.
        if (visibility == VISIBLE || visibility == INVISIBLE || visibility == GONE) {
            stampVisibility = visibility;
            updateTimeView();
        }
    }

    public void setRectRadius(float radius) {
        this.rectRadius = radius;
        // While roundPortrait is on, the radius is only stored; it is used once roundPortrait is
        // turned off.
        if (avatarView != null && !roundPortrait) {
            avatarView.setRectAdius(rectRadius);
        }
    }

    public void setRoundPortrait(boolean roundPortrait) {
        // Switching either way recomputes the avatar radius at once if the frame already exists.
        this.roundPortrait = roundPortrait;
        if (avatarView != null) {
            if (roundPortrait) {
                avatarView.setRectAdius(getResources().getDimensionPixelSize(R.dimen.xmui_chat_msg_portrait_size) / 2);
            } else {
                avatarView.setRectAdius(rectRadius);
            }
        }
    }

    // status listeners
    public static interface SendFailedBtnClickListener {

        /**
         * Called from the failed icon's click handler with this whole message view, not the icon.
         */
        public abstract void onSendFailedBtnClick(View view);

    }

    public static interface AvatarLongClickListener {

        public abstract void avatarLongClick(View view);

    }

    public static interface AvatarClickListener {

        public abstract void avatarClick(View view);

    }

    public static interface ReceiptStatusBtnClickListener {

        /**
         * Called from the clickable receipt text with this whole message view.
         */
        public abstract void onReceiptStatusBtnClick(View view);

    }

    public static interface MsgClickListener {

        /**
         * This class only stores the message listeners; ChatCalendarMsgView invokes them from its
         * content view.
         */
        public abstract void onMsgClick(View view);

    }

    public static interface MsgLongClickListener {

        public abstract void onMsgLongClick(View view);

    }

    /**
     * Returns null, not the contentView field.
     */
    protected View getContentView(){
        return null;
    }
}
