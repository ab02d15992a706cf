/*
 * Adds the Physician message display entry to the given list. The entry pairs the common send and
 * receive layouts with a holder class named by string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class Physician_ViewHolder implements IViewHolder {

    static {
        b.a("6c04be9c1363bf092900e323ca3751b8");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {
        // The key Physician here matches the key used by Physician_Function.
        viewHolderModels.add(ViewHolderModel.build("Physician",
                b.a(R.layout.item_send_common_message),
                b.a(R.layout.item_receive_common_message),
                "com.dianping.communication.plugins.physician.PhysicianChatViewHolder"));
    }
}
