/*
 * Draws type-32 "Report" chat messages inside a white bubble. It paints the message's
 * PicassoVCInput into the PicassoView from the picasso_item_message layout. The content comes from
 * inflateContentViewWidthBubble, while inflateContentView returns null.
 */
package com.dianping.communication.plugins.report;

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

@ExtraViewHolder(linkName = "Report", viewType = "32")
public class ReportViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {

    private View mContainer;
    PicassoView picassoView;

    static {
        PaladinResources.record("b1f87a7844e416ff6bed4992d0b52f42");
    }

    public ReportViewHolder(View itemView, boolean bleft) {
        super(itemView, bleft);
         // Requires mContainer to be set already by inflateContentViewWidthBubble when the
         // constructor body runs. Otherwise this lookup has nothing to search.
         picassoView = mContainer.findViewById(R.id.picasso_message);
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }

    @Override
    protected View inflateContentView(ViewGroup viewGroup) {
        return null;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        // Not attached to parent here. The returned view is also kept in mContainer for the view
        // lookup.
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(PaladinResources.resource(R.layout.picasso_item_message), parent, false);
        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE baseMessage) {
        // Each message must carry a prepared PicassoVCInput, and the view is repainted on every
        // bind.
        picassoView.paintPicassoInput(baseMessage.getPicassoVCInput());
    }
}
