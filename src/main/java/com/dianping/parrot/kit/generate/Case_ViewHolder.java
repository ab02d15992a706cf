/*
 * Adds the display entry for Case messages to the supplied list. Send and receive use the common
 * message layouts, and the holder class is named by string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class Case_ViewHolder implements IViewHolder {

    static {
        b.a("7a38a99c32747759808db28b73086f5a");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // The class name string is not compile-checked, so renaming that class needs a matching
        // edit here.
        viewHolderModels.add(ViewHolderModel.build("Case",
                b.a(R.layout.item_send_common_message),
                b.a(R.layout.item_receive_common_message),
                "com.dianping.communication.plugins.cases.CaseItemInChatViewHolder"));
    }
}
