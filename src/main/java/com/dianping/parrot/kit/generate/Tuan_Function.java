/*
 * Registers the "Tuan" function item by appending one FunctionItemModel to the caller's list. The
 * model is built from that key and a fully qualified class name given as a string, and nothing
 * else is read or changed.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.meituan.android.paladin.b;

import java.util.List;

public class Tuan_Function implements IFunctionItem 
{
    static {
        b.a("c3f2ca95a39379a835bcd17514086349");
    }
    
    @Override
    public void loadFunction ( List<FunctionItemModel> funcModels )
    {
        FunctionItemModel datas = FunctionItemModel.build("Tuan","com.dianping.communication.plugins.tuan.TuanFuntionItem");
        funcModels.add(datas);
    }
}
