/*
 * Declares the single step that builds the name-to-module table for a given MCContext; the result
 * must not be null.
 */
package com.meituan.doraemon.modules.basic;

import android.support.annotation.NonNull;

import java.util.Map;

public interface IMCModulesFactory {
    @NonNull
    Map<String, MCBaseModule> createModules(MCContext context);
}
