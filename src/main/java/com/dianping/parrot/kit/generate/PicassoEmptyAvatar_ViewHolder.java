/*
 * Registers the PicassoEmptyAvatar message type. It appends one ViewHolderModel built from the
 * common send and receive layouts and a holder class named by string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class PicassoEmptyAvatar_ViewHolder implements IViewHolder {

    static {
        b.a("0fefb82dbfd5900ee110555b6e647eda");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // This key differs from PicassoEmpty's only by its suffix, and each key gets its own
        // holder class.
        viewHolderModels.add(ViewHolderModel.build("PicassoEmptyAvatar",
                b.a(R.layout.item_send_common_message),
                b.a(R.layout.item_receive_common_message),
                "com.dianping.communication.plugins.picasso.PicassoEmptyAvatarViewHolder"));
    }
}
