/*
 * Binds an image chat message into one row, for either the sent or the received layout. The
 * constructor looks up the row's views, and only the sender layout also provides the send-status
 * and shop-name views. onBind chooses the bubble size and the image source, wires the click
 * handlers to the bound message, and for sent messages shows the status views that match the send
 * status. applyStyle applies date, bubble background, progress drawables and avatar size from a
 * CommonListStyle.
 */
package com.dianping.parrot.kit.commons.holders;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.interfaces.IStyleMessage;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImageMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.dianping.parrot.kit.widget.bubble.BubbleImageView;
import com.dianping.parrot.parrotlib.common.Sender;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.x;

public class ImageViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE>
        implements IStyleMessage {
    static {
        b.a("6ae3f8e4b2dc37b87893f31a645086a4");
    }

    private ProgressBar sendingPb;
    private ImageView resendIb;
    private TextView dateTv;
    protected TextView isRead;
    private BubbleImageView photoIv;
    private ImageView avatarIv;
    private ProgressBar imageLoading;

    /**
     * Passed with every image load, so that a failed or a finished load hides the loading spinner.
     */
    private com.squareup.picasso.x listener;
    private TextView shopName, shopType;

    public ImageViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        dateTv = (TextView) itemView.findViewById(R.id.bell_tv_msgitem_date);
        photoIv = (BubbleImageView) itemView.findViewById(R.id.bell_iv_msgitem_photo);
        avatarIv = (ImageView) itemView.findViewById(R.id.bell_iv_msgitem_avatar);
        imageLoading = (ProgressBar) itemView.findViewById(R.id.image_loading);
        isRead = (TextView) itemView.findViewById(R.id.isRead);
        listener = new com.squareup.picasso.x() {
            // Both callbacks return false and only hide the spinner, leaving any other handling of
            // the result as it was.
            @Override
            public boolean onException(Exception e, Object model, boolean isFirstResource) {
                imageLoading.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, boolean isFirstResource, boolean isFromMemoryCache) {
                imageLoading.setVisibility(View.GONE);
                return false;
            }
        };

        // These views are looked up only here, so onBind and applyStyle touch them only under
        // mIsSender, where they are expected to exist.
        if (isSender) {
            sendingPb = (ProgressBar) itemView.findViewById(R.id.bell_pb_msgitem_sending);
            resendIb = (ImageView) itemView.findViewById(R.id.bell_ib_msgitem_resend);
            shopName = (TextView) itemView.findViewById(R.id.shopName);
            shopType = (TextView) itemView.findViewById(R.id.shopType);
        }
    }

    @Override
    public void onBind(final MESSAGE message) {
        processPv(message);
        // The spinner is shown on every bind and stays until the load listener hides it.
        imageLoading.setVisibility(View.VISIBLE);
        // The message must be an ImageMessage, because the cast fails for any other BaseMessage.
        final ImageMessage imageMessage = (ImageMessage) message;
        if (!TextUtils.isEmpty(imageMessage.getDateTime())) {
            dateTv.setVisibility(View.VISIBLE);
            dateTv.setText(imageMessage.getDateTime());
        } else {
            dateTv.setVisibility(View.GONE);
        }

        // The sender row shows the message's own avatar and the receiver row shows the peer's.
        // With no image loader, the avatar is hidden instead.
        if (imageLoader != null) {
            if (mIsSender) {
                imageLoader.loadAvatarImage(context, avatarIv, imageMessage.getSelfAvatar(), mIsSender);
            } else {
                imageLoader.loadAvatarImage(context, avatarIv, imageMessage.getPeerAvatar(), mIsSender);
            }
        } else if (imageLoader == null) {
            avatarIv.setVisibility(View.INVISIBLE);
        }

        float width = imageMessage.getWidth();
        float height = imageMessage.getHeight();

        // If either stored dimension is 0, the size is read from the local file. For example,
        // width 0 with a 1080x1920 local file gives setSize(1080, 1920). If the file can't be
        // read, the stored values are kept.
        if (width == 0 || height == 0) {
            Point point = getSize(imageMessage.getLocalPath());
            if (point != null) {
                width = point.x;
                height = point.y;
            }
        }

        photoIv.setSize(width, height);

        // "管理员" (administrator) appears only when the shop account type is 1, and the label is
        // cleared otherwise.
        if (mIsSender) {
            shopType.setText(message.getShopAccountType() == 1 ? "管理员" : "");
            shopName.setText(message.getShopAccountName());
            if (imageLoader != null) {
                // A sent image prefers its local path. If there is no local path it uses the small
                // remote URL, and if that is also null the large one. For example, a null local
                // path with a non-null small URL loads the small URL.
                imageLoader.loadImageWithPlaceholderAndListener(context, photoIv,
                        imageMessage.getLocalPath() == null ? (imageMessage.getRemoteSmallURL() == null ? imageMessage.getRemoteLargeURL() : imageMessage.getRemoteSmallURL()) : imageMessage.getLocalPath(), listener,
                        b.a(R.drawable.parrot_empty_bg));
            }
        } else {
            if (imageLoader != null) {
                // A received image has no local path to prefer, so it tries the small URL and then
                // the large one.
                imageLoader.loadImageWithPlaceholderAndListener(context, photoIv,
                        imageMessage.getRemoteSmallURL() == null ? imageMessage.getRemoteLargeURL() : imageMessage.getRemoteSmallURL(), listener,
                        b.a(R.drawable.parrot_empty_bg));
            }
        }

        // The handlers are set again on each bind so that they capture the message currently
        // bound, not a previous one.
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(message);
                }
            }
        });
        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onMessageClick(message, AppUtil.generatePageInfoKey(context));
                }
            }
        });
        photoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMessageLongClick(message, v);
                }
                // Returning true consumes the long press even when no listener is set, so no plain
                // click follows it.
                return true;
            }
        });
        if (mIsSender) {
            // A resend of an image is sent as Sender.MEDIA.
            resendIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgResendListener != null) {
                        msgResendListener.onMessageResend(Sender.MEDIA, message);
                    }
                }
            });

            // The sending spinner, the resend icon and the read label are each shown or hidden in
            // every case except default, so a rebind to a new status leaves none of the previous
            // state visible.
            switch (imageMessage.getSendStatus()) {
                case SEND_GOING:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.VISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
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
                    Log.i("PhotoViewHolder", "send image succeed");
                    break;
                case SEND_FAILED:
                case SEND_BLACKBLOCK:
                    isRead.setVisibility(View.INVISIBLE);
                    // The error drawable is set again here because the illegal-content case below
                    // may have loaded a different image into this same view.
                    resendIb.setImageResource(b.a(R.drawable.bell_send_msg_error));
                    resendIb.setVisibility(View.VISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    Log.i("PhotoViewHolder", "send image failed");
                    break;
                // A sensitive-content status hides every status view and shows no resend option.
                case SEND_SENSITIVE:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.INVISIBLE);
                    Log.i("PhotoViewHolder", "send image succeed");
                    break;
                case SEND_ILLEGAL:
                    isRead.setVisibility(View.INVISIBLE);
                    sendingPb.setVisibility(View.INVISIBLE);
                    resendIb.setVisibility(View.VISIBLE);
                    // In this case the resend view shows an image loaded from the message's
                    // illicit URL, with the error drawable as placeholder.
                    if (imageLoader != null) {
                        imageLoader.loadImageWithPlaceholder(context, resendIb, message.getIllicitUrl(), b.a(R.drawable.bell_send_msg_error));
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * inJustDecodeBounds makes decodeFile fill in only outWidth and outHeight without allocating
     * pixels. A file that can't be decoded leaves them non-positive, so null is returned.
     */
    private Point getSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Point(options.outWidth, options.outHeight);
    }

    @Override
    public void applyStyle(CommonListStyle dataStyle) {
        dateTv.setTextSize(dataStyle.getDateTextSize());
        dateTv.setTextColor(dataStyle.getDateTextColor());
        if (mIsSender) {
            // Sent and received photos take different bubble backgrounds. The progress drawables
            // are replaced only when the style supplies them, so a null keeps the layout's own.
            photoIv.setBackgroundDrawable(dataStyle.getSendPhotoMsgBg());
            if (dataStyle.getSendingProgressDrawable() != null) {
                sendingPb.setProgressDrawable(dataStyle.getSendingProgressDrawable());
            }
            if (dataStyle.getSendingIndeterminateDrawable() != null) {
                sendingPb.setIndeterminateDrawable(dataStyle.getSendingIndeterminateDrawable());
            }
        } else {
            photoIv.setBackgroundDrawable(dataStyle.getReceivePhotoMsgBg());
        }
        // The avatar's existing layout params are changed in place and set back, so that the new
        // width and height take effect.
        ViewGroup.LayoutParams layoutParams = avatarIv.getLayoutParams();
        layoutParams.width = dataStyle.getAvatarWidth();
        layoutParams.height = dataStyle.getAvatarHeight();
        avatarIv.setLayoutParams(layoutParams);
    }
}
