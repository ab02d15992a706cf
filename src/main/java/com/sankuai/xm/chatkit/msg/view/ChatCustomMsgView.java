/*
 * Renders a single rich message card: a title, an optional subtitle and a rich-text body. When the
 * message's ext JSON has a "custom" key, the card also shows a click-link label and a row of
 * generated buttons; otherwise it shows a summary link row. Construction inflates the frame and
 * looks up the child views through initViews. setMessage stores the message, then refreshes the
 * time, the avatar and the send status, and binds the content, in that order. Clicks on the card,
 * the link row, the click-link label and the buttons go either to the base message listeners or to
 * the CustomLinkClickListener.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.processor.text.CustomizingProvider;
import com.sankuai.xm.chatkit.msg.processor.text.LinkHighlighter;
import com.sankuai.xm.chatkit.msg.entity.ChatKitCustomInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单图文消息内容显示View，包括标题、副标题以及摘要；消息扩展字段中带有custom时显示点击链接和按钮
 */
public class ChatCustomMsgView extends BaseChatMsgView<ChatCustomMsgView.CustomMsgCustomizingConfig> {
    /**
     * Child views are looked up in initViews and replaced whenever setStyle rebuilds the layout,
     * so references kept from before a style change point at views that were removed.
     */
    public TextView titleText = null;
    public TextView contentTitleText = null;
    public TextView contentText = null;
    public TextView linkText = null;
    public RelativeLayout linkContainer = null;
    public ImageView unreadIcon = null;
    public TextView clickLinkText;
    public LinearLayout buttonContainer;
    /**
     * Shared instance that turns the raw content string into displayable text before any link
     * highlighting.
     */
    private CustomizingProvider customProvider = CustomizingProvider.getInstance();
    /**
     * Receives link, link-row and button clicks; while it is null those clicks are ignored.
     */
    CustomLinkClickListener linkClickListener;

    public ChatCustomMsgView(Context context) {
        this(context, null);
    }

    /**
     * The style is set before initViews so the background is chosen from it; any nonzero value
     * selects the right-hand background.
     */
    public ChatCustomMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initViews();
    }

    public ChatCustomMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatCustomMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 设置自定义点击链接监听事件
     *
     * @param listener 链接点击监听者
     * @see CustomLinkClickListener
     */
    public void setOnCustomLinkClickListener(CustomLinkClickListener listener) {
        this.linkClickListener = listener;
    }

    /**
     * Refreshes the frame parts and then the content; setMessage calls it only after storing the
     * message, which all four steps read.
     */
    private void initSendFailedViews() {
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        bindContent();
    }

    /**
     * The attachment cast is unchecked, so message.attachment must be a ChatKitCustomInfo or a
     * ClassCastException is thrown. Every branch sets visibility explicitly because the same view
     * can be rebound with a different message.
     */
    private void bindContent() {
        final ChatKitCustomInfo chatKitCustomInfo = (ChatKitCustomInfo) message.attachment;
        titleText.setText(chatKitCustomInfo.title);
        if (TextUtils.isEmpty(chatKitCustomInfo.subtitle)) {
            contentTitleText.setVisibility(GONE);
        } else {
            contentTitleText.setText(chatKitCustomInfo.subtitle);
            contentTitleText.setVisibility(VISIBLE);
        }

        // The content is parsed first, and an empty result hides the body. When the config
        // supplies a LinkHighlighter, its color is reset to the in-link color on every bind before
        // highlighting.
        CharSequence content = customProvider.parse(chatKitCustomInfo.content);
        LinkHighlighter linkStyle = getCustomizingConfig() != null ? getCustomizingConfig().getLinkStyle() : null;
        if (!TextUtils.isEmpty(content)) {
            contentText.setVisibility(VISIBLE);
            if (linkStyle != null) {
                linkStyle.setLinkColor(getResources().getColor(R.color.xmui_in_link_message_color));
                CharSequence spanned = linkStyle.highlight(content);
                contentText.setText(spanned);
            } else {
                contentText.setText(content);
            }
        } else {
            contentText.setVisibility(GONE);
        }

        linkText.setText(chatKitCustomInfo.summary);
        // An empty ext, an ext that fails to parse, or an ext without a custom key (or with a null
        // extension) all fall back to showing the summary link row and hiding the click link and
        // buttons. Only the presence of the custom key is checked; the data shown comes from the
        // attachment's extension.
        String s = message.ext;
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("custom") && chatKitCustomInfo.extension != null) {
                    linkContainer.setVisibility(GONE);
                    final ChatKitCustomInfo.Extention extension = chatKitCustomInfo.extension;
                    if (extension.custom != null && extension.custom.clink != null) {
                        clickLinkText.setText(extension.custom.clink.name + ">");
                        clickLinkText.setVisibility(VISIBLE);
                        // The listener keeps the link from this bind; at click time it only checks
                        // that the current message still carries a ChatKitCustomInfo.
                        clickLinkText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (linkClickListener != null && ChatCustomMsgView.this.message != null && ChatCustomMsgView.this.message.attachment instanceof ChatKitCustomInfo) {
                                    linkClickListener.onLinkClick(ChatCustomMsgView.this, extension.custom.clink.link);
                                }
                            }
                        });
                    } else {
                        clickLinkText.setVisibility(GONE);
                    }

                    List<ChatKitCustomInfo.Extention.CustomEntity.ButtonsEntity> buttons = extension.custom != null ? extension.custom.buttons : null;
                    // One params object is shared by every generated button, each with weight 1,
                    // so the buttons split the container's spare space equally.
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonParams.weight = 1.0f; // 一个宽度占用1的比例
                    buttonParams.gravity = Gravity.CENTER;
                    if (buttons != null && buttons.size() > 0) {
                        buttonContainer.setVisibility(VISIBLE);
                        // Old buttons are cleared before new ones are added, so a rebound view
                        // does not accumulate them.
                        buttonContainer.removeAllViews();
                        // Separators go only between buttons: three buttons yield button,
                        // separator, button, separator, button, five children in all.
                        for (int i = 0; i < buttons.size(); i++) {
                            final ChatKitCustomInfo.Extention.CustomEntity.ButtonsEntity entity = buttons.get(i);
                            TextView textView = new TextView(getContext());
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            textView.setTextColor(getResources().getColor(R.color.xmui_chat_msg_custom_content_link_color));
                            textView.setLayoutParams(buttonParams);
                            textView.setText(entity.button);
                            textView.setGravity(Gravity.CENTER);
                            textView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (linkClickListener != null && ChatCustomMsgView.this.message != null && ChatCustomMsgView.this.message.attachment instanceof ChatKitCustomInfo) {
                                        linkClickListener.onButtonClick(ChatCustomMsgView.this, entity.action);
                                    }
                                }
                            });
                            buttonContainer.addView(textView);

                            // 添加分隔线
                            if (i != buttons.size() - 1) {
                                TextView separator = new TextView(getContext());
                                separator.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                                separator.setBackground(getResources().getDrawable(R.color.xmui_separator_color_default));
                                separator.setText("|");
                                buttonContainer.addView(separator);
                            }
                        }
                    } else {
                        buttonContainer.removeAllViews();
                        buttonContainer.setVisibility(GONE);
                    }
                } else {
                    clickLinkText.setVisibility(GONE);
                    buttonContainer.setVisibility(GONE);
                    linkContainer.setVisibility(VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                clickLinkText.setVisibility(GONE);
                buttonContainer.setVisibility(GONE);
                linkContainer.setVisibility(VISIBLE);
            }
        } else {
            clickLinkText.setVisibility(GONE);
            buttonContainer.setVisibility(GONE);
            linkContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Builds the content layout for the current style and wires the click handlers but binds no
     * data, so after setStyle the content stays empty until setMessage runs again.
     */
    private void initViews() {
        inflateFrame();
        if (style != 0) {
            contentView.setBackgroundResource(R.drawable.xmui_selector_chat_custom_msg_bg_right);
        } else {
            contentView.setBackgroundResource(R.drawable.xmui_selector_chat_custom_msg_bg_left);
        }
        setContentPaddings(false);

        titleText = contentView.findViewById(R.id.xmui_tv_chat_custom_title);
        contentTitleText = contentView.findViewById(R.id.xmui_tv_chat_custom_content_title);
        contentText = contentView.findViewById(R.id.xmui_tv_chat_custom_content);
        linkText = contentView.findViewById(R.id.xmui_tv_chat_custom_link);
        unreadIcon = contentView.findViewById(R.id.xmui_iv_chat_custom_unread);
        linkContainer = contentView.findViewById(R.id.xmui_rl_chat_custom_link);
        // Card clicks go to the base message listeners; a long click is consumed only when a
        // long-click listener is set.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onMsgClick(ChatCustomMsgView.this);
                }
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatCustomMsgView.this);
                    return true;
                }
                return false;
            }
        });
        // The link row reports the attachment's tip as the link and its summary as the title.
        linkContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkClickListener != null && message != null && message.attachment instanceof ChatKitCustomInfo) {
                    ChatKitCustomInfo chatKitCustomInfo = (ChatKitCustomInfo) message.attachment;
                    linkClickListener.onLinkClickWithTitle(ChatCustomMsgView.this, chatKitCustomInfo.tip, chatKitCustomInfo.summary);
                }
            }
        });
        clickLinkText = contentView.findViewById(R.id.xmui_tv_chat_custom_clicklink);
        buttonContainer = contentView.findViewById(R.id.xmui_ll_chat_custom_button);
    }

    @Override
    public void setSendStatus(int sendStatus) {
        if (this.message != null) {
            this.message.sendStatus = sendStatus;
            updateSendStatus();
        }
    }

    @Override
    protected void updateSendStatus() {
        super.updateSendStatus();
        if (getCustomizingConfig() != null && !getCustomizingConfig().isEnabled()) {
            unreadIcon.setVisibility(GONE);
        } else {
            if (style == 0) {
                // 状态为3时不显示未读标记
                if (this.message.sendStatus != 3) {
                    unreadIcon.setVisibility(VISIBLE);
                } else {
                    unreadIcon.setVisibility(GONE);
                }
            } else {
                unreadIcon.setVisibility(GONE);
            }
        }
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_custom_content;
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
        // Only 0 and 4 are accepted; any other value leaves the view unchanged. The whole layout
        // is rebuilt, so earlier child references and bound text are discarded.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initViews();
        }
    }

    /**
     * Per-view settings: an optional link highlighter for the body, and a flag, true by default,
     * that allows the unread icon to appear.
     */
    public static class CustomMsgCustomizingConfig extends BaseChatMsgView.CustomizingConfig {
        private LinkHighlighter linkStyle;
        private boolean enabled = true;

        /**
         * 获取消息内容中链接的高亮样式
         *
         * @return 链接高亮样式
         */
        public LinkHighlighter getLinkStyle() {
            return linkStyle;
        }

        /**
         * 是否显示对方消息的未读标记
         *
         * @return true为显示，false为不显示
         */
        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Callbacks for the three clickable regions of the card; each receives this view as its first
     * argument.
     */
    public interface CustomLinkClickListener {
        /**
         * 单图文点击链接回调
         *
         * @param view 被点击的自定义消息内容布局
         * @param link 单图文消息链接
         */
        void onLinkClick(View view, String link);

        /**
         * 单图文链接区域点击回调
         *
         * @param view  被点击的自定义消息内容布局
         * @param link  单图文消息链接
         * @param title 单图文标题
         */
        void onLinkClickWithTitle(View view, String link, String title);

        /**
         * 单图文按钮点击回调
         *
         * @param view   被点击的自定义消息内容布局
         * @param action 单图文消息按钮的扩展字段
         */
        void onButtonClick(View view, String action);
    }
}
