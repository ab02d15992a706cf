/*
 * Renders a card chat message, registered for link name "Card" with view type "1", inside a white
 * bubble. It inflates a layout holding a PicassoView and paints the message's loaded view input
 * onto it each time a message is bound.
 */
package com.dianping.communication.plugins.card;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.picasso.PicassoView;
import com.meituan.android.paladin.b;

@ExtraViewHolder(linkName = "Card",viewType = "1")
public class CardViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE>{

    /**
     * Has no initialiser on purpose. It is assigned by inflateContentViewWidthBubble during the
     * super constructor, and an explicit initialiser such as "= null" would run after super
     * returns and wipe that value.
     */
    private View mContainer;

    static {
        b.a("26e6630a375c2a93a8da3e0c4a8d6c16");
    }

    public CardViewHolder(View itemView, boolean isMe) {
        super(itemView, isMe);
        // Relies on inflateContentViewWidthBubble having already run inside the super constructor.
        // Otherwise mContainer is null and this line throws.
        picassoView = (PicassoView) mContainer.findViewById(R.id.picasso_message);
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(b.a(R.layout.picasso_item_message),
                parent, false);
        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE message) {
        // Paints whatever input CardMessageTranslator loaded. That may be null if the load timed
        // out there.
        picassoView.paintPicassoInput(message.getPicassoVCInput());
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }

    @Override
    protected View inflateContentView(ViewGroup contentLayout) {
        // Returns null because the content is supplied by inflateContentViewWidthBubble instead.
        return null;
    }

    PicassoView picassoView;
}
