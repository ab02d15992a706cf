/*
 * Registers the Subscription message display entry. It appends one ViewHolderModel that pairs the
 * common send and receive layouts with a holder class named by string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class Subscription_ViewHolder implements IViewHolder {

    static {
        b.a("b4fd40c73c15d2da03ec560ed304f8ce");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // Renaming the holder class requires editing this string, because the compiler does not
        // check it.
        viewHolderModels.add(ViewHolderModel.build("Subscription",
                b.a(R.layout.item_send_common_message),
                b.a(R.layout.item_receive_common_message),
                "com.dianping.communication.plugins.subscription.SubscriptionViewHolder"));
    }
}
