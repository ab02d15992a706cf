/*
 * Contributes the AddBlackList function entry to a caller-supplied list, naming its implementing
 * class only by a fully qualified string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.meituan.android.paladin.b;

import java.util.List;

public class AddBlackList_Function implements IFunctionItem {

    static {
        b.a("7d76878ef3f26b2dbea2c069d185063d");
    }

    @Override
    public void loadFunction(List<FunctionItemModel> functionItemModels) {
        // This appends without checking whether the list already has an entry under the same key.
        functionItemModels.add(FunctionItemModel.build("AddBlackList", "com.dianping.communication.plugins.blacklist.AddBlackListFunctionItem"));
    }
}
