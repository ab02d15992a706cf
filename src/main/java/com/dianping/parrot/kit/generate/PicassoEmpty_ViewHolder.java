/*
 * Registers the PicassoEmpty message type by appending one ViewHolderModel. The model uses the
 * common send and receive layouts and a holder class given as a fully qualified string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class PicassoEmpty_ViewHolder implements IViewHolder {

    static {
        b.a("07b80d4e5fb9b3b63b3cccb426ebc0ab");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // Nothing here checks the list for an existing PicassoEmpty entry before adding.
        viewHolderModels.add(ViewHolderModel.build("PicassoEmpty",
                b.a(R.layout.item_send_common_message),
                b.a(R.layout.item_receive_common_message),
                "com.dianping.communication.plugins.picasso.PicassoEmptyViewHolder"));
    }
}
