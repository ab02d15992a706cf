/*
 * Appends a single function entry keyed Case to the given list; its implementing class is named by
 * a fully qualified string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.meituan.android.paladin.b;

import java.util.List;

public class Case_Function implements IFunctionItem {

    static {
        b.a("19ddf8715c2275b9a9b44ef8f74953f8");
    }

    @Override
    public void loadFunction(List<FunctionItemModel> functionItemModels) {
        // A null list makes this line throw NullPointerException.
        functionItemModels.add(FunctionItemModel.build("Case", "com.dianping.communication.plugins.cases.CaseFuntionItem"));
    }
}
