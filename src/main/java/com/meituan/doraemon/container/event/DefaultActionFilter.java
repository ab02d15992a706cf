/*
 * Default ActionFilter: the constructor builds a one-entry action list that getActions hands back
 * as the same instance on every call, and filter accepts every action, so every event reaching a
 * receiver that uses it passes through.
 */
package com.meituan.doraemon.container.event;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultActionFilter implements ActionFilter{
    List<String> defaultActions;
    Set<String> filterMap = new HashSet<>(2);

    static {
        b.a("7498e47d2a766f5bfd5f75972d6bcc64");
    }

    public DefaultActionFilter() {
        filterMap.add("");
        defaultActions = new ArrayList<>();
        defaultActions.add("");
    }

    @Override
    @NonNull
    public final List<String> getActions() {
        return defaultActions;
    }

    @Override
    public boolean filter(@NonNull String action) {
        return true;
    }
}
