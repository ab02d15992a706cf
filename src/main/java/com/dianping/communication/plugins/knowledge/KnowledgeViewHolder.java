/*
 * Shows a knowledge message as its body text inside a chat bubble tinted #FCE0D7.
 * inflateContentViewWidthBubble inflates the knowledge layout and keeps it in mContainer, and
 * bindContentView writes the message body into tvContext. The annotation links the holder to the
 * Knowledge plugin under view type 28.
 */
package com.dianping.communication.plugins.knowledge;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.PaladinResources;

@ExtraViewHolder(linkName = "Knowledge", viewType = "28")
public class KnowledgeViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {
    static {
        PaladinResources.register("aced6329f173fd55ca8d5562fe5cdcee");
    }

    private View mContainer;
    private TextView tvContext = ((TextView) mContainer.findViewById(R.id.tvContext));

    public KnowledgeViewHolder(View itemView, boolean isSend) {
        super(itemView, isSend);
    }

    @Override
    public int bubbleColor() {
        // Uses the same light tint whether the message was sent or received.
        return Color.parseColor("#FCE0D7");
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        // attachToRoot is false, so the returned view is not yet added to parent.
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(PaladinResources.resolve(R.layout.chatitem_knowledge_layout), parent, false);
        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE data) {
        String body = data.getMessageBody();
        // A null body shows as empty text, since TextView treats null as an empty string.
        tvContext.setText(body);
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        // Returns null; content is supplied only through the bubbled inflate method.
        return null;
    }
}
