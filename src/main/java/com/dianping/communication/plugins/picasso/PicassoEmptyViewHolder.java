/*
 * Shows a Picasso-rendered message on a transparent background, for view type "99997". Content is
 * inflated through the plain content path into mContainer and painted from the message's
 * PicassoVCInput. Unlike the avatar variant, it keeps the avatar and the default row position.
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

@ExtraViewHolder(linkName = "PicassoEmpty", viewType = "99997")
public class PicassoEmptyViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {


    private View mContainer;
    /**
     * Field initializers run after the super constructor, so this reads the mContainer that
     * inflateContentView set during construction.
     */
    PicassoView picassoView = (PicassoView) mContainer.findViewById(R.id.picasso_message);

    static {
        PaladinResources.register("61691b4d760c52916f1f293116880239");
    }

    public PicassoEmptyViewHolder(View itemView, boolean isSend) {
        super(itemView, isSend);
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(PaladinResources.resolve(R.layout.picasso_item_message), parent, false);
        return mContainer;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        // The bubble path contributes no view; content comes only from inflateContentView.
        return null;
    }

    @Override
    protected void bindContentView(MESSAGE message) {
        picassoView.paintPicassoInput(message.getPicassoVCInput());
    }

    @Override
    public int bubbleColor() {
        return Color.TRANSPARENT;
    }

}
