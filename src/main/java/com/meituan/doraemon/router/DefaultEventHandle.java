/*
 * Default pre-dispatch hook for MCEventRouter: process answers true only for a non-null record
 * whose action is non-empty, and false otherwise.
 */
package com.meituan.doraemon.router;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class DefaultEventHandle implements IEventHandle {
    static {
        b.a("ecc4279a9f6c937680787eda7c7e0545");
    }

    @Override
    public boolean process(MCEventRouter.RouterEventRecord record) {
        if (record == null) {
            return false;
        }
        if (TextUtils.isEmpty(record.action)) {
            return false;
        }
        return true;
    }
}
