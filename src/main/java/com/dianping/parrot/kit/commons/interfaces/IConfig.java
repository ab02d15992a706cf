package com.dianping.parrot.kit.commons.interfaces;

import com.dianping.parrot.kit.commons.model.BellModel;

import java.util.List;

/**
 * The message models of the chat kit (layouts, view holder, functions) and the functions they bring.
 */
public interface IConfig {
    void addBaseModels(BellModel model);

    List<BellModel> getExtraModels();

    List<IFunction> getAllFunctions();
}
