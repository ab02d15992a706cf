/*
 * Draws type-17 subscription messages inside an orange bubble. The text and the bubble opacity
 * depend on the message state, and the amount comes from the message body.
 */
package com.dianping.communication.plugins.subscription;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.PaladinResources;

@ExtraViewHolder(linkName = "Subscription", viewType = "17")
public class SubscriptionViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {

    private TextView desc;
    private LinearLayout rootView;
    private View mContainer;

    static {
        PaladinResources.record("a2803154703b847d8b9d01adef618a5c");
    }

    public SubscriptionViewHolder(View itemView, boolean bleft) {
        super(itemView, bleft);
        // These views are looked up on itemView rather than mContainer, so the bubble content must
        // already be inside itemView when the constructor body runs.
        desc = (TextView) itemView.findViewById(R.id.desc);
        rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
    }

    @Override
    public int bubbleColor() {
        return Color.parseColor("#FC7C43");
    }

    @Override
    protected View inflateContentView(ViewGroup viewGroup) {
        return null;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(PaladinResources.resource(R.layout.chatitem_subscription_layout), parent, false);
        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE baseMessage) {
        // A message of any other class leaves the previous text and alpha in place.
        if (baseMessage instanceof  SubscriptionMessage) {
            SubscriptionMessage message = (SubscriptionMessage) baseMessage;
            // State 0 is shown at full opacity and state 1 at 40% opacity. Any other state leaves
            // the text and alpha from an earlier bind.
            if (message.getState() == 0) {
                // The body is inserted as-is between the prefix and the unit, so a body of "100"
                // shows 100 followed by the unit.
                desc.setText("向对方收款"+ message.getMessageBody() + "元");
                bubbleLayout.setAlpha(1);
            } else if (message.getState() == 1){
                desc.setText("已收到对方订金"+ message.getMessageBody() + "元");
                bubbleLayout.setAlpha(0.4f);
            }
        }
    }
}
