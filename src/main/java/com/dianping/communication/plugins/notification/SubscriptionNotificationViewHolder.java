/*
 * Renders a notification tip row: an optional timestamp line, and the body text with one blue,
 * non-underlined clickable range that opens the message's jump URL. onBind acts only on
 * SubscriptionNotificationMessage instances with a non-null body, and for any other message it
 * leaves the views as they were. The same item_tip_text layout serves both directions under view
 * type 18.
 */
package com.dianping.communication.plugins.notification;

import com.dianping.utils.TitansIntentUtils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.utils.MoonUtils;
import com.meituan.android.paladin.PaladinResources;

@ExtraViewHolder(linkName = "NotificationTip", receiveLayoutIdToString = "R.layout.item_tip_text", sendLayoutIdToString = "R.layout.item_tip_text", viewType = "18")
public class SubscriptionNotificationViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {
    static {
        PaladinResources.register("841b952291e63c26225448a9f687bc5f");
    }

    TextView tipData;
    TextView tvContent;

    public SubscriptionNotificationViewHolder(View itemView, boolean isSend) {
        super(itemView, isSend);
        // Both views are looked up once here and reused on every bind.
        tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        tipData = (TextView) itemView.findViewById(R.id.tipData);
    }

    @Override
    public void onBind(MESSAGE data) {
        if (data instanceof SubscriptionNotificationMessage) {
            // processPv is called before the body check, so it runs even for tips without a body.
            processPv(data);
            final SubscriptionNotificationMessage message = (SubscriptionNotificationMessage) data;
            if (message.getMessageBody() != null) {
                //显示时间
                if (!TextUtils.isEmpty(message.getDateTime())) {
                    tipData.setVisibility(View.VISIBLE);
                    tipData.setText(message.getDateTime());
                } else {
                    tipData.setVisibility(View.GONE);
                }

                //高亮
                SpannableString spanStr = new SpannableString(message.getMessageBody());
                int spanStart = message.getStart();
                int spanLength = message.getLength();
                // The range is applied only if 0 <= start <= text length and start + length <=
                // text length, written as length <= text length - start so the sum cannot overflow
                // int; e.g. with a body of length 10, start 3 and length 4 highlight characters 3
                // to 6, while start 8 and length 4 are skipped and the text shows with no link.
                if (spanStart >= 0 && spanLength >= 0 && spanStart <= spanStr.length()
                        && spanLength <= spanStr.length() - spanStart) {
                spanStr.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The color is set after super so it replaces the default link color, and
                        // the default underline is removed.
                        ds.setColor(Color.parseColor("#0076FF"));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // Opens the jump URL of the bound message, captured from data, using this
                        // holder's context.
                        TitansIntentUtils.startActivity(context, data.getJumpUrl());
                    }
                }, spanStart, spanStart + spanLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvContent.setText(spanStr);
                // LinkMovementMethod lets the ClickableSpan receive taps; without it the range
                // would be colored but not clickable.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
