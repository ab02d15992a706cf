/*
 * Contributes the Subscription function entry by appending one FunctionItemModel. The implementing
 * class is given as a fully qualified string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.meituan.android.paladin.b;

import java.util.List;

public class Subscription_Function implements IFunctionItem {

    static {
        // Runs once, on first initialization of this class, before loadFunction can be called.
        b.a("9914e6ebfc221a79e51a9b46b412c6cf");
    }

    @Override
    public void loadFunction(List<FunctionItemModel> functionItemModels) {
        functionItemModels.add(FunctionItemModel.build("Subscription", "com.dianping.communication.plugins.subscription.SubscriptionFunctionItem"));
    }
}
