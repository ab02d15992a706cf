/*
 * Registers the NotificationTip message type with one ViewHolderModel whose send and receive slots
 * both hold the tip text layout.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class NotificationTip_ViewHolder implements IViewHolder {

    static {
        b.a("4b69b7920298d51b7062375fc8e142b1");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> viewHolderModels) {

        // Both slots get the same layout id, unlike the separate send/receive pair used by Card or
        // Report. The holder is given only as a class name string.
        viewHolderModels.add(ViewHolderModel.build("NotificationTip",
                b.a(R.layout.item_tip_text),
                b.a(R.layout.item_tip_text),
                "com.dianping.communication.plugins.notification.SubscriptionNotificationViewHolder"));
    }
}
