/*
 * Appends the Report function entry to the given list; its implementation is named only as a class
 * name string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.meituan.android.paladin.b;

import java.util.List;

public class Report_Function implements IFunctionItem {

    static {
        b.a("936d246a89e9e69a248e8a2ccff0e468");
    }

    @Override
    public void loadFunction(List<FunctionItemModel> functionItemModels) {
        // A null list makes this line throw NullPointerException.
        functionItemModels.add(FunctionItemModel.build("Report", "com.dianping.communication.plugins.report.ReportFunction"));
    }
}
