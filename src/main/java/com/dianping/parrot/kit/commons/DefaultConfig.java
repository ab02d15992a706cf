/*
 * Collects the function items to offer from two sources: base models registered through
 * addBaseModels, and extra models fetched from LogisticsCenter on every call. getAllFunctions
 * flattens both into one new list, base models first, and skips functions whose name is null.
 */
package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.commons.interfaces.IConfig;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.commons.model.BellModel;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class DefaultConfig implements IConfig {

    List<IFunction> allFunctions;

    List<BellModel> baseModels = new ArrayList<>();

    static {
        b.a("f8d7727ed41dead7dfa78a99c2207012");
    }

    @Override
    public void addBaseModels(BellModel model) {
        baseModels.add(model);
    }

    @Override
    public List<BellModel> getExtraModels() {
        return LogisticsCenter.getExtraBellModels();
    }

    @Override
    public List<IFunction> getAllFunctions() {
        // Rebuilt on each call, so the returned list replaces the earlier one. Functions that
        // appear in several models are added once per model.
        allFunctions = new ArrayList<>();
        List<BellModel> models = new ArrayList<>();
        models.addAll(baseModels);
        models.addAll(getExtraModels());
        if (models.size() > 0) {
            for (BellModel model : models) {
                // Models with a null or empty function list contribute nothing.
                if (model.getFunctionItems() != null && model.getFunctionItems().size() > 0) {
                    for (IFunction function : model.getFunctionItems()) {
                        if (function.getName() != null) {
                            allFunctions.add(function);
                        }
                    }
                }
            }
        }
        return allFunctions;
    }
}
