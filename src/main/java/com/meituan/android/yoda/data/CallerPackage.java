/*
 * Plain holder tying together one caller's verify result, response listener, type checker and
 * chosen list index. The fields are public and set directly, and toString prints them all.
 */
package com.meituan.android.yoda.data;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;

/**
 * 调用组件的中间组织类
 */
public class CallerPackage {
    public YodaResult yodaResult;
    public YodaResponseListener yodaListener;
    /**
     * Index of the group the user chose in the original group list.
     */
    public int originListIndex;
    public TypeChecker typeChecker;

    static {
        PaladinResources.register("96994ab6bac70944b4a4b8443e6ea425");
    }

    @Override
    public String toString() {
        return "CallerPackage{" +
                "yodaResult=" + yodaResult +
                ", yodaListener=" + yodaListener +
                ", typeChecker=" + typeChecker +
                ", originListIndex=" + originListIndex +
                '}';
    }
}
