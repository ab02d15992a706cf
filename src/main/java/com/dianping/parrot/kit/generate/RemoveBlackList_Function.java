/*
 * Contributes the RemoveBlackList function entry to a caller-supplied list, with the implementing
 * class named by a fully qualified string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.meituan.android.paladin.b;

import java.util.List;

public class RemoveBlackList_Function implements IFunctionItem {

    static {
        b.a("32c1cc34292ce063e9d158b6bfdbf1b7");
    }

    @Override
    public void loadFunction(List<FunctionItemModel> functionItemModels) {
        // The class named here sits in the same package as the one used by AddBlackList_Function.
        functionItemModels.add(FunctionItemModel.build("RemoveBlackList", "com.dianping.communication.plugins.blacklist.RemoveBlackListFunctionItem"));
    }
}
