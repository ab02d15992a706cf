/*
 * Contributes the Physician entry to a function list by appending one FunctionItemModel; its
 * implementation is given as a class name string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.meituan.android.paladin.b;

import java.util.List;

public class Physician_Function implements IFunctionItem {

    static {
        b.a("3eb80fc4f90e112031c8169cca2333d3");
    }

    @Override
    public void loadFunction(List<FunctionItemModel> functionItemModels) {
        functionItemModels.add(FunctionItemModel.build("Physician", "com.dianping.communication.plugins.physician.PhysicianFunctionItem"));
    }
}
