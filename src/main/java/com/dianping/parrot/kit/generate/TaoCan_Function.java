/*
 * Appends the TaoCan function entry to the supplied list, naming its implementing class by a fully
 * qualified string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.meituan.android.paladin.b;

import java.util.List;

public class TaoCan_Function implements IFunctionItem {

    static {
        b.a("04c8dabd16294595a1996ea41046951d");
    }

    @Override
    public void loadFunction(List<FunctionItemModel> functionItemModels) {
        // The class name is spelled exactly as given here; the lookup key is TaoCan.
        functionItemModels.add(FunctionItemModel.build("TaoCan", "com.dianping.communication.plugins.taocan.TaoCanFuntionItem"));
    }
}
