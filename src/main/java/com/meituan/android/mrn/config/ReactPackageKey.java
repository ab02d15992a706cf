/*
 * Value key pairing a business name with a React package name, compared and hashed by both strings
 * so it can serve as a map or set key; either string may be null.
 */
package com.meituan.android.mrn.config;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;

public class ReactPackageKey {
    public String bizName;
    public String reactPackageName;

    static {
        PaladinResources.register("a8e652a962bdb6891ca4e4ea00f5e770");
    }

    public ReactPackageKey() {
    }

    public ReactPackageKey(String bizName, String packageName) {
        this.bizName = bizName;
        reactPackageName = packageName;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ReactPackageKey)) return false;
        ReactPackageKey key = (ReactPackageKey) obj;
        // TextUtils.equals treats two nulls as equal, which matches the zero hash that hashCode
        // gives a null field.
        if (!TextUtils.equals(bizName, key.bizName) || !TextUtils.equals(reactPackageName, key.reactPackageName))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the usual 31 multiplier; with both fields null the result is
        // 0, and with only bizName null it is just the package name's hash.
        int result = bizName != null ? bizName.hashCode() : 0;
        result = 31 * result + (reactPackageName != null ? reactPackageName.hashCode() : 0);
        return result;
    }

}
