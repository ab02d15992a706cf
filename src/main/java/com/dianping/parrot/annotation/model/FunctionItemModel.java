/*
 * Mutable pair of an extra name and a function item string, created by build or the constructor
 * and readable through public fields or getters.
 */
package com.dianping.parrot.annotation.model;

import com.meituan.android.paladin.PaladinResources;

public class FunctionItemModel {
    public String extraName;
    public String functionItem;

    static {
        PaladinResources.register("77f4d075258300e4924016996f51efd7");
    }

    public static FunctionItemModel build(String name, String function) {
        return new FunctionItemModel(name, function);
    }

    public FunctionItemModel(String name, String functionItem) {
        this.extraName = name;
        this.functionItem = functionItem;
    }

    public String getExtraName() {
        return extraName;
    }

    public String getFunctionItem() {
        return functionItem;
    }

    public void setExtraName(String name) {
        this.extraName = name;
    }

    public void setFunctionItem(String functionItem) {
        this.functionItem = functionItem;
    }

    @Override
    public String toString() {
        // The extraName field is labelled name in the output, and functionItem is printed
        // unquoted.
        return "FunctionItemModel{" +
                "name='" + extraName + '\'' +
                ", functionItem=" + functionItem +
                '}';
    }
}
