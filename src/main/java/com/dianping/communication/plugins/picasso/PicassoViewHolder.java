/*
 * Shows a Picasso-rendered message inside a white bubble, for view type "99998". The Picasso
 * layout is inflated only through the bubble path into mContainer, and bindContentView paints the
 * PicassoVCInput that the translator attached to the message.
 */
package com.dianping.communication.plugins.picasso;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.picasso.PicassoView;
import com.meituan.android.paladin.PaladinResources;

/**
 * Picasso的解析
 */

@ExtraViewHolder(linkName = "Picasso", viewType = "99998")
public class PicassoViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {


    private View mContainer;
    /**
     * Field initializers run after the super constructor, so this reads the mContainer set by
     * inflateContentViewWidthBubble.
     */
    PicassoView picassoView = (PicassoView) mContainer.findViewById(R.id.picasso_message);

    static {
        PaladinResources.register("a403592d008c421bfd368b0af696a1a3");
    }

    public PicassoViewHolder(View itemView, boolean isSend) {
        super(itemView, isSend);
    }

    @Override
    protected View inflateContentViewWidthBubble(final ViewGroup parent) {
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(PaladinResources.resolve(R.layout.picasso_item_message), parent, false);

        return mContainer;
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        // Content comes only from the bubble variant; this path adds no view.
        return null;
    }

    @Override
    protected void bindContentView(final MESSAGE message) {
        // Paints whatever input the translator stored; when the load failed or timed out, the
        // translator set none on the message.
        picassoView.paintPicassoInput(message.getPicassoVCInput());
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }

}
