/*
 * Binds the shared parts of one chat message row (date line, avatar, send status and click
 * handling), while subclasses supply the message body. The constructor looks up the row's views
 * and asks the subclass for content twice, once for the bubble container and once for the plain
 * container, and shows the first one offered. onBind fills the shared views from the message and
 * then hands off to bindContentView. Listeners and the image loader are inherited fields read at
 * bind or click time, so each is null-checked where it is used.
 */
package com.dianping.parrot.kit.commons;

import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.widget.bubble.BubbleLayout;
import com.dianping.parrot.parrotlib.common.Sender;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

public abstract class CommonViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {

	public BubbleLayout bubbleLayout;
	public LinearLayout noBubbleLayout;
	protected TextView dateTv, isRead;
	protected ImageView avatarIv;
	protected ProgressBar sendingPb;
	ImageView resendIb;

    private TextView shopName;

    private TextView shopType;

	public CommonViewHolder(final View itemView, boolean isSender) {
		super(itemView, isSender);
		this.mIsSender = isSender;
        isRead = itemView.findViewById(R.id.isRead);
		dateTv = itemView.findViewById(R.id.bell_tv_msgitem_date);
		avatarIv = itemView.findViewById(R.id.bell_iv_msgitem_avatar);
		bubbleLayout = itemView.findViewById(R.id.bell_tv_msgitem_message_bubble);
		noBubbleLayout = (LinearLayout) itemView.findViewById(R.id.bell_tv_msgitem_message_no_bubble);

		// Both inflate methods run before anything is added. If the bubble variant returns a view
		// it wins, and the plain view is dropped even if non-null. If both return null, the
		// containers keep the visibility set in the layout.
		View bubbleContentView = inflateContentViewWidthBubble(bubbleLayout);
		View noBubbleContentView = inflateContentView(noBubbleLayout);

		if (bubbleContentView != null) {
			bubbleLayout.setVisibility(View.VISIBLE);
			noBubbleLayout.setVisibility(View.GONE);
			bubbleLayout.addView(bubbleContentView);
			bubbleLayout.setBubbleColor(bubbleColor());
		} else if (noBubbleContentView != null) {
			noBubbleLayout.setVisibility(View.VISIBLE);
			bubbleLayout.setVisibility(View.GONE);
			noBubbleLayout.addView(noBubbleContentView);
		}

		// The status views and shop labels are looked up only for sender rows. They stay null for
		// received rows, and onBind touches them only under the same flag.
		if (mIsSender) {
			sendingPb = itemView.findViewById(R.id.bell_pb_msgitem_sending);
			resendIb = itemView.findViewById(R.id.bell_ib_msgitem_resend);
            shopName = itemView.findViewById(R.id.shopName);
            shopType = itemView.findViewById(R.id.shopType);
		}
	}

	@Override
	public void onBind(final MESSAGE message) {
		// Runs before any view is changed for this message.
		processPv(message);

		// A null or empty date hides the date row, so a recycled holder does not keep the previous
		// message's date.
		if (!TextUtils.isEmpty(message.getDateTime())) {
			dateTv.setVisibility(View.VISIBLE);
			dateTv.setText(message.getDateTime());
		} else {
			dateTv.setVisibility(View.GONE);
		}
		// Own rows show the message's self avatar and peer rows the peer avatar. Without a loader
		// the avatar becomes invisible but keeps its space in the layout.
		if (null != imageLoader) {
			if (mIsSender) {
				imageLoader.loadAvatarImage(context, avatarIv, message.getSelfAvatar(), mIsSender);
			} else {
				imageLoader.loadAvatarImage(context, avatarIv, message.getPeerAvatar(), mIsSender);
			}
		} else if (imageLoader == null) {
			avatarIv.setVisibility(View.INVISIBLE);
		}

		if (mIsSender) {
		    // Account type 1 shows the label "管理员"; any other value sets the label empty.
		    shopType.setText(message.getShopAccountType() == 1 ? "管理员" : "");
            shopName.setText(message.getShopAccountName());

            // The listener is replaced on every bind so it captures the current message. The
            // resend request is tagged Sender.TXT whatever the message type.
            resendIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgResendListener != null) {
                        msgResendListener.onMessageResend(Sender.TXT, message);
                    }
                }
            });
			// Each case sets the read label, spinner and resend button explicitly, because holders
			// are reused. The default case leaves them as the last bind set them. SEND_ILLEGAL
			// loads the message's illicit URL into the resend button, with the error drawable as
			// placeholder and fallback. Failed and blacklisted messages show that drawable
			// directly.
			switch (message.getSendStatus()) {
				case SEND_ILLEGAL:
					isRead.setVisibility(View.INVISIBLE);
					sendingPb.setVisibility(View.INVISIBLE);
					resendIb.setVisibility(View.VISIBLE);
					if (null != imageLoader) {
						imageLoader.loadImageWithPlaceholder(context, resendIb, message.getIllicitUrl(), b.a(R.drawable.bell_send_msg_error));
					}
					break;
				case SEND_BLACKBLOCK:
				case SEND_FAILED:
                    isRead.setVisibility(View.INVISIBLE);
					resendIb.setImageResource(b.a(R.drawable.bell_send_msg_error));
					resendIb.setVisibility(View.VISIBLE);
					sendingPb.setVisibility(View.INVISIBLE);
					break;
				case SEND_GOING:
                    isRead.setVisibility(View.INVISIBLE);
					sendingPb.setVisibility(View.VISIBLE);
					resendIb.setVisibility(View.INVISIBLE);
					break;
				case SEND_SENSITIVE:
                    isRead.setVisibility(View.INVISIBLE);
					sendingPb.setVisibility(View.INVISIBLE);
					resendIb.setVisibility(View.INVISIBLE);
					break;
				case SEND_SUCCEED:
					if(message.isRead()){
						isRead.setText("已读");
					}else {
						isRead.setText("未读");
					}
                    isRead.setVisibility(View.VISIBLE);
					sendingPb.setVisibility(View.INVISIBLE);
					resendIb.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		}

		// The click passes the message bound at this bind, not one from an earlier reuse of the
		// holder.
		avatarIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (avatarClickListener != null) {
					avatarClickListener.onAvatarClick(message);
				}
			}
		});

		// Click handlers go only on the container the constructor made visible. The page info key
		// is generated at click time. A long click returns true to consume the event, whether or
		// not a listener is set.
		if (bubbleLayout.getVisibility() == View.VISIBLE) {
			bubbleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (msgClickListener != null) {
						msgClickListener.onMessageClick(message, AppUtil.generatePageInfoKey(context));
					}
				}
			});

			bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (msgLongClickListener != null) {
						msgLongClickListener.onMessageLongClick(message, v);
					}
					return true;
				}
			});
		} else if (noBubbleLayout.getVisibility() == View.VISIBLE) {
			noBubbleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (msgClickListener != null) {
						msgClickListener.onMessageClick(message, AppUtil.generatePageInfoKey(context));
					}
				}
			});
			noBubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (msgLongClickListener != null) {
						msgLongClickListener.onMessageLongClick(message, v);
					}
					return true;
				}
			});
		}

		// Runs last, after the shared views are filled.
		bindContentView(message);
	}

	/**
	 * Read once in the constructor, and only when bubble content was supplied.
	 */
	@ColorInt
	public abstract int bubbleColor();

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	protected abstract void bindContentView(MESSAGE message);

	/**
	 * Both inflate methods are called from this constructor, before the subclass's field
	 * initializers and constructor body run, so they must not depend on subclass fields.
	 */
	protected abstract View inflateContentView(ViewGroup parentView);

	protected abstract View inflateContentViewWidthBubble(ViewGroup parentView);

	@Override
	public IImageLoader getImageLoader() {
		return imageLoader;
	}

}
