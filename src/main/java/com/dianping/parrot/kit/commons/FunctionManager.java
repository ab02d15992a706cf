/*
 * Holds the process-wide, ordered list of function items in a lazily created singleton.
 * loadFunctionItem replaces the list's contents, calls loadResource on each item, sorts by
 * getOrder ascending and pads with EmptyFunction to a multiple of 8; getFunctionItems returns that
 * same list object.
 */
package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.commons.function.EmptyFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FunctionManager {
    private static volatile FunctionManager instance;
    private List<IFunction> functionItems = new ArrayList<>();

    static {
        b.a("81f63d0792ec4303e0a22caead9ff90d");
    }

    private FunctionManager() {
    }

    public static FunctionManager getInstance() {
        if (instance == null) {
            synchronized (FunctionManager.class) {
                if (instance == null) {
                    instance = new FunctionManager();
                }
            }
        }
        return instance;
    }

    public void loadFunctionItem(List<IFunction> items) {
        // Cleared first, so null or empty input leaves an empty list with no padding.
        functionItems.clear();
        if (items == null || items.size() == 0) {
            return;
        }
        for (IFunction function : items) {
            functionItems.add(function);
            function.loadResource();
        }

        Collections.sort(functionItems, new Comparator<IFunction>() {
            @Override
            public int compare(IFunction lhs, IFunction rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });

        final int ctn = 8;
        // 将列表填齐到可以被ctn整除的数量
        if ((functionItems.size() % ctn) != 0) {
            // For 10 items: 10 - 8 = 2 past a full group, so 6 EmptyFunction items are added to
            // make 16.
            final int length = ctn - (functionItems.size() - (functionItems.size() / ctn) * ctn);
            for (int i = 0; i < length; i++) {
                functionItems.add(new EmptyFunction());
            }
        }
    }

    public List<IFunction> getFunctionItems() {
        return functionItems;
    }
}
