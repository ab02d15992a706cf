/*
 * Registers the Card function by appending one FunctionItemModel to the list passed in. The
 * implementing class appears only as a string, so the compiler never checks that it exists.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.meituan.android.paladin.b;

import java.util.List;

public class Card_Function implements  IFunctionItem{

    static {
        b.a("67c7d2727b53d4e6a17b19d93a2989a3");
    }

    @Override
    public void loadFunction(List<FunctionItemModel> functionModelList) {
     functionModelList.add(FunctionItemModel.build("Card","com.dianping.communication.plugins.card.CardFunctionItem"));
    }
}
