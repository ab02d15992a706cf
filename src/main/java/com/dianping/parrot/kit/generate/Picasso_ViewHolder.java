/*
 * Registers the Picasso message display entry. It appends one ViewHolderModel with the common send
 * and receive layouts and a holder class named by string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class Picasso_ViewHolder implements IViewHolder {

    static {
        b.a("b97841819d3a13da9efd479532eceb9e");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // The key Picasso here is shared with Picasso_Function; PicassoEmpty and
        // PicassoEmptyAvatar use separate keys.
        viewHolderModels.add(ViewHolderModel.build("Picasso",
                b.a(R.layout.item_send_common_message),
                b.a(R.layout.item_receive_common_message),
                "com.dianping.communication.plugins.picasso.PicassoViewHolder"));
    }
}
