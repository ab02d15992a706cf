/*
 * Registers the TipCase message type with one ViewHolderModel. Both its send and receive slots
 * point to the case chat item layout.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class TipCase_ViewHolder implements IViewHolder{

    static {
        b.a("a0aa4ccd85ecdaedff0e3f0698d0b38a");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // This is the only entry shown that uses this layout, and it uses it for both slots; the
        // holder is named by string.
        viewHolderModels.add(ViewHolderModel.build("TipCase",
                b.a(R.layout.chatitem_case_layout),
                b.a(R.layout.chatitem_case_layout),
                "com.dianping.communication.plugins.tip.SendCaseUnitViewHolder"));
    }
}
