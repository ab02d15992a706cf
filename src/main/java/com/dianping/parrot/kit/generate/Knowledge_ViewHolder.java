/*
 * Registers the Knowledge message type as one ViewHolderModel. It is built from the common send
 * and receive layouts and a holder class given by name.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class Knowledge_ViewHolder implements IViewHolder {

    static {
        b.a("820b706dddc1a28e3db50920a17bc84a");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // Each layout id passes through b.a before it reaches the model, the same way as in the
        // other view holder entries.
        viewHolderModels.add(ViewHolderModel.build("Knowledge",
                b.a(R.layout.item_send_common_message),
                b.a(R.layout.item_receive_common_message),
                "com.dianping.communication.plugins.knowledge.KnowledgeViewHolder"));
    }
}
