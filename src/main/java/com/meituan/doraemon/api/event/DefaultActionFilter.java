/*
 * Filter that accepts every action: filter returns true for any input. getActions reports a list
 * holding one empty string, and MCEmitEvent subscribes with that list when no other filter is
 * given.
 */
package com.meituan.doraemon.api.event;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 默认过滤器，派发所有事件
 */
public class DefaultActionFilter implements ActionFilter {
    Set<String> filterMap = new HashSet(2);
    List<String> defaultActions;

    static {
        b.a("8bdb8eb38c83a5f92dea30fc6d4d1372");
    }

    public DefaultActionFilter() {
        filterMap.add("");
        defaultActions = new ArrayList<>();
        defaultActions.add("");
    }

    @NonNull
    @Override
    public final List<String> getActions() {
        // The returned list is the field itself, not a copy.
        return defaultActions;
    }

    @Override
    public boolean filter(@NonNull String action) {
        return true;
    }
}
