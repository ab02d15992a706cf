/*
 * Rx predicate with one shared instance that yields TRUE for a null or zero-length String, so in a
 * filter it passes only empty values.
 */
package com.meituan.passport;

import android.text.TextUtils;

import rx.functions.Func1;

final class EmptyStringFilter implements Func1 {
    private static final EmptyStringFilter instance = new EmptyStringFilter();

    private EmptyStringFilter() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // A non-String argument fails here with ClassCastException.
        return Boolean.valueOf(TextUtils.isEmpty((String) obj));
    }
}
