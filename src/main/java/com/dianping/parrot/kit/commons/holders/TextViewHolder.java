/*
 * Binds a text or sticker chat message into one row, for either the sent or the received layout.
 * onBind cleans up the body and picks how it is shown: as the normal text bubble, as a sticker
 * looked up from a tag map, or as a fixed "unsupported message" notice. It then sets the date,
 * avatar, sender status views and click handlers. applyStyle sizes and colours the bubble text,
 * the date and the avatar from a CommonListStyle.
 */
package com.dianping.parrot.kit.commons.holders;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.EmojiManager;
import com.dianping.parrot.kit.commons.interfaces.IStyleMessage;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.dianping.parrot.kit.utils.LinkMovementClickMethod;
import com.dianping.parrot.kit.utils.MoonUtils;
import com.dianping.parrot.kit.widget.bubble.BubbleLayout;
import com.dianping.parrot.parrotlib.common.Sender;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

public class TextViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE>
        implements IStyleMessage {
    static {
        b.a("b73035ff4df802c6db49fc9e8d5cb03f");
    }

    protected TextView msgTv;
    protected TextView dateTv;
    protected ImageView avatarIv;
    protected ImageView resendIb;
    protected ProgressBar sendingPb;
    protected TextView stickerContainer;
    protected BubbleLayout bubbleLayout;
    protected TextView isRead;
    private TextView shopName, shopType;
    /**
     * Saved from the layout when the holder is created, so that a failed send can restore the
     * original resend icon after an illegal-content bind has loaded another image into the same
     * view.
     */
    private Drawable resendDrawable;

    public TextViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        msgTv = (TextView) itemView.findViewById(R.id.bell_tv_msgitem_message);
        dateTv = (TextView) itemView.findViewById(R.id.bell_tv_msgitem_date);
        avatarIv = (ImageView) itemView.findViewById(R.id.bell_iv_msgitem_avatar);
        resendIb = (ImageView) itemView.findViewById(R.id.bell_ib_msgitem_resend);
        sendingPb = (ProgressBar) itemView.findViewById(R.id.bell_pb_msgitem_sending);
        stickerContainer = (TextView) itemView.findViewById(R.id.sticker_container);
        bubbleLayout = (BubbleLayout) itemView.findViewById(R.id.bb_layout);
        isRead = (TextView) itemView.findViewById(R.id.isRead);

        // The shop name views and the saved drawable exist only for sender rows. onBind reads them
        // only under mIsSender.
        if (isSender) {
            shopName = (TextView) itemView.findViewById(R.id.shopName);
            shopType = (TextView) itemView.findViewById(R.id.shopType);
            resendDrawable = resendIb.getDrawable();
        }
    }

    @Override
    public void onBind(final MESSAGE message) {
        processPv(message);
        String messageBody = message.getMessageBody();
        // Literal backslash-n sequences in the body become real line breaks. For example, the
        // stored text a\nb, with a real backslash, shows as two lines. A null body is passed on
        // unchanged.
        if (messageBody != null) {
            messageBody = messageBody.replace("\\n", "\n");
        }
        // The bubble is shown and the sticker view hidden first, so that a row that last showed a
        // sticker goes back to the normal text layout.
        bubbleLayout.setVisibility(View.VISIBLE);
        stickerContainer.setVisibility(View.GONE);
        // A message with no real type, or with an empty type string, shows the fixed notice
        // "[当前版本不支持此类消息]" (this version does not support this type of message) in place of its
        // body.
        if (message.getRealType() == null || TextUtils.isEmpty(message.getType())) {
            msgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
            MoonUtils.identifyFaceExpressionAndATags(msgTv.getContext(), msgTv, "[当前版本不支持此类消息]", 0);
        } else {
            // Sticker messages hide the bubble and show the sticker view. The body is used as a
            // key into the sticker tag map, and the mapped value, not the body itself, is
            // rendered.
            if (message.getType().equals(DefaultMessageType.SEND_STICKER_TEXT.getType())) {
                stickerContainer.setVisibility(View.VISIBLE);
                bubbleLayout.setVisibility(View.GONE);
                String stickerCharge = EmojiManager.getmTtickerTagMap().get(messageBody);
                // The sticker view uses the platform LinkMovementMethod, while the text bubble
                // uses LinkMovementClickMethod.
                stickerContainer.setMovementMethod(LinkMovementMethod.getInstance());
                MoonUtils.identifyFaceExpressionAndATags(stickerContainer.getContext(), stickerContainer, stickerCharge, 0);
            } else {
                msgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
                MoonUtils.identifyFaceExpressionAndATags(msgTv.getContext(), msgTv, messageBody, 0);
            }
        }

        if (!TextUtils.isEmpty(message.getDateTime())) {
            dateTv.setVisibility(View.VISIBLE);
            dateTv.setText(message.getDateTime());
        } else {
            dateTv.setVisibility(View.GONE);
        }

        // The sender row loads its own avatar and the receiver row the peer's. With no loader, the
        // avatar is hidden.
        if (imageLoader != null) {
            if (mIsSender) {
                imageLoader.loadAvatarImage(context, avatarIv, message.getSelfAvatar(), mIsSender);
            } else {
                imageLoader.loadAvatarImage(context, avatarIv, message.getPeerAvatar(), mIsSender);
            }
        } else if (imageLoader == null) {
            avatarIv.setVisibility(View.INVISIBLE);
        }

        if (mIsSender) {
            // The administrator label appears only for shop account type 1.
            shopType.setText(message.getShopAccountType() == 1 ? "管理员" : "");
            shopName.setText(message.getShopAccountName());
            resendIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgResendListener != null) {
                        // A resend of a text is sent as Sender.TXT.
                        msgResendListener.onMessageResend(Sender.TXT, message);
                    }
                }
            });
            // Each named status sets the visibility of the read label, the spinner and the resend
            // icon. The default case leaves them as they were.
            switch (message.getSendStatus()) {
                case SEND_GOING:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.VISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    Log.i("TxtViewHolder", "sending message");
                    break;
                case SEND_SUCCEED:
                    // After a successful send, the label shows "已读" (read) or "未读" (unread).
                    if (message.isRead())
                        isRead.setText("已读");
                    else
                        isRead.setText("未读");
                    isRead.setVisibility(View.VISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    break;
                case SEND_FAILED:
                case SEND_BLACKBLOCK:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    Log.i("TxtViewHolder", "send message failed");
                    // Failed and blocked sends restore the saved resend icon before showing it.
                    resendIb.setImageDrawable(resendDrawable);
                    resendIb.setVisibility(View.VISIBLE);
                    break;
                case SEND_ILLEGAL:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.VISIBLE);
                    if (imageLoader != null) {
                        // For illegal content, the resend view shows the image at the message's
                        // illicit URL, with the error drawable as placeholder.
                        imageLoader.loadImageWithPlaceholder(context, resendIb, message.getIllicitUrl(), b.a(R.drawable.bell_send_msg_error));
                    }
                    break;
                // Sensitive content hides all three status views, so no resend option is offered.
                case SEND_SENSITIVE:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

        msgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onMessageClick(message, AppUtil.generatePageInfoKey(context));
                }
            }
        });

        msgTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMessageLongClick(message, v);
                }
                // Returning true consumes the long press whether or not a listener is set.
                return true;
            }
        });

        // Like the other handlers, this one is set again on each bind so that it captures the
        // current message.
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(message);
                }
            }
        });
    }

    @Override
    public void applyStyle(CommonListStyle dataStyle) {
        // The bubble's maximum width is the window width times the style's ratio, truncated to an
        // int. For example, a width of 1080 with a ratio of 0.7 gives 756.
        msgTv.setMaxWidth((int) (dataStyle.getWindowWidth() * dataStyle.getBubbleMaxWidth()));
        if (mIsSender) {
            msgTv.setTextColor(dataStyle.getSendBubbleTextColor());
            msgTv.setTextSize(dataStyle.getSendBubbleTextSize());
            msgTv.setPadding(dataStyle.getSendBubblePaddingLeft(), dataStyle.getSendBubblePaddingTop(),
                    dataStyle.getSendBubblePaddingRight(), dataStyle.getSendBubblePaddingBottom());

            // The progress drawables are replaced only when the style provides them. Otherwise the
            // layout's defaults remain.
            if (dataStyle.getSendingProgressDrawable() != null) {
                sendingPb.setProgressDrawable(dataStyle.getSendingProgressDrawable());
            }
            if (dataStyle.getSendingIndeterminateDrawable() != null) {
                sendingPb.setIndeterminateDrawable(dataStyle.getSendingIndeterminateDrawable());
            }
        } else {
            msgTv.setTextColor(dataStyle.getReceiveBubbleTextColor());
            msgTv.setTextSize(dataStyle.getReceiveBubbleTextSize());
            msgTv.setPadding(dataStyle.getReceiveBubblePaddingLeft(), dataStyle.getReceiveBubblePaddingTop(),
                    dataStyle.getReceiveBubblePaddingRight(), dataStyle.getReceiveBubblePaddingBottom());
        }

        dateTv.setTextSize(dataStyle.getDateTextSize());
        dateTv.setTextColor(dataStyle.getDateTextColor());
        // The avatar's existing layout params are resized and set back so that the new size is
        // applied.
        ViewGroup.LayoutParams layoutParams = avatarIv.getLayoutParams();
        layoutParams.width = dataStyle.getAvatarWidth();
        layoutParams.height = dataStyle.getAvatarHeight();
        avatarIv.setLayoutParams(layoutParams);
    }
}
