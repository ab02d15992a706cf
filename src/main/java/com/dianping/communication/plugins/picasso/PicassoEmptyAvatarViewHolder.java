/*
 * Shows a Picasso-rendered message with a transparent bubble and no avatar, centered in its row,
 * for view type "99996". inflateContentView hides the avatar and inflates the Picasso layout into
 * mContainer. onBind centers the container's grandparent before delegating to the base bind, and
 * bindContentView paints the PicassoVCInput stored on the message.
 */
package com.dianping.communication.plugins.picasso;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.picasso.PicassoView;
import com.meituan.android.paladin.PaladinResources;

/**
 * 没有头像的Picasso解析
 */
@ExtraViewHolder(linkName = "PicassoEmptyAvatar", viewType = "99996")
public class PicassoEmptyAvatarViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {


    private View mContainer;
    /**
     * Field initializers run after the super constructor returns, so this reads whatever
     * mContainer was set during inflation.
     */
    PicassoView picassoView = (PicassoView) mContainer.findViewById(R.id.picasso_message);

    static {
        PaladinResources.register("65fda94900916da129e920b921f8c92b");
    }

    public PicassoEmptyAvatarViewHolder(View itemView, boolean isSend) {
        super(itemView, isSend);
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        // The avatar is hidden at inflation time, so the row never shows one.
        avatarIv.setVisibility(View.GONE);
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(PaladinResources.resolve(R.layout.picasso_item_message), parent, false);
        return mContainer;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBind(MESSAGE msg) {
        // Two levels above the content view; its layout params must be RelativeLayout params, or
        // the cast throws.
        View parent = (View) mContainer.getParent().getParent();
        if (parent != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            parent.setLayoutParams(layoutParams);
        }
        // The centering rule is applied before the base binding runs.
        super.onBind(msg);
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
