/*
 * Registers the TextTip message type with one ViewHolderModel whose send and receive slots both
 * use the tip text layout.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class TextTip_ViewHolder implements IViewHolder {

    static {
        b.a("9d4ef6c3dbf139c3ebbe5542319e19fa");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // The layout is the same one NotificationTip uses, but the holder class named here is
        // different.
        viewHolderModels.add(ViewHolderModel.build("TextTip",
                b.a(R.layout.item_tip_text),
                b.a(R.layout.item_tip_text),
                "com.dianping.communication.plugins.tip.TipTextViewHolder"));
    }
}
