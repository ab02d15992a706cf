package com.dianping.parrot.kit.template;

import com.dianping.parrot.annotation.model.FunctionItemModel;

import java.util.List;

/**
 * A generated class that adds a plugin's function panel item.
 */
public interface IFunctionItem {
    void loadFunction(List<FunctionItemModel> functionItemModels);
}
