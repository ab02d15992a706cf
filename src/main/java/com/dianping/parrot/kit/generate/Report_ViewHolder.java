/*
 * Registers the Report message display entry as one ViewHolderModel. It uses the common send and
 * receive layouts and names its holder class by string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class Report_ViewHolder implements IViewHolder {

    static {
        b.a("162e88f43bf69656220dc549e05818b8");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // Each call appends; nothing here checks whether a Report entry already exists in the
        // list.
        viewHolderModels.add(ViewHolderModel.build("Report",
                b.a(R.layout.item_send_common_message),
                b.a(R.layout.item_receive_common_message),
                "com.dianping.communication.plugins.report.ReportViewHolder"));
    }
}
