/*
 * Registers the TaoCan message display entry with one ViewHolderModel. It uses the common send and
 * receive layouts and a holder class named by string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class TaoCan_ViewHolder implements IViewHolder {

    static {
        b.a("946b666aeda62d15c09a8103c9123cc7");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // Each call appends another entry; nothing here checks for duplicate keys.
        viewHolderModels.add(ViewHolderModel.build("TaoCan",
                b.a(R.layout.item_send_common_message),
                b.a(R.layout.item_receive_common_message),
                "com.dianping.communication.plugins.taocan.TaoCanItemInChatViewHolder"));
    }
}
