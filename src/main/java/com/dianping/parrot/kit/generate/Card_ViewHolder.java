/*
 * Registers how Card messages are shown. It adds one ViewHolderModel that holds the key, a send
 * layout, a receive layout and the holder class name as a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class Card_ViewHolder implements  IViewHolder{

    static {
        b.a("f6e1efdbf89d59dc24905bc1cc141524");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModelList) {

            // Each call appends; calling twice leaves two Card entries, because nothing here
            // checks for duplicates.
            viewHolderModelList.add(ViewHolderModel.build("Card",
                    b.a(R.layout.item_send_common_message),
                    b.a(R.layout.item_receive_common_message),
                    "com.dianping.communication.plugins.card.CardViewHolder"));
    }
}
