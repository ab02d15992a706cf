/*
 * Registers the RobotIntent view holder with the message kit, giving the same layout for received
 * and sent messages and naming the holder class by its full name.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

/**
 * 自定义消息样式
 */
public class RobotIntent_ViewHolder implements IViewHolder {
    static {
        com.meituan.android.paladin.b.a("959cb1bbd2d2355c6cd7fd6145fcaf70");
    }

    @Override
    public void loadViewHolder(List<ViewHolderModel> list) {
        list.add(ViewHolderModel.build("RobotIntent", b.a(R.layout.robot_intent_item_view), b.a(R.layout.robot_intent_item_view), "com.dianping.communication.plugins.tip.RobotIntentViewHolder"));
    }
}
