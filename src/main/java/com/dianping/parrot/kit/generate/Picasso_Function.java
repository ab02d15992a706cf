/*
 * Contributes the Picasso function entry to a function list. The implementing class is named only
 * by string, so a rename elsewhere is not caught at compile time.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.meituan.android.paladin.b;

import java.util.List;

public class Picasso_Function implements IFunctionItem {

    static {
        b.a("c6c265daaf5af6f13c0779a323480712");
    }

    @Override
    public void loadFunction(List<FunctionItemModel> functionItemModels) {
        // This appends exactly one model per call.
        functionItemModels.add(FunctionItemModel.build("Picasso", "com.dianping.communication.plugins.picasso.PicassoFunction"));
    }
}
