/*
 * Calls ModuleUtils.invoke for MRNLoggerModule's getName, a method the module has but JS cannot
 * call. It checks that the returned observable ends with exactly one NoSuchMethodException rather
 * than a value.
 */
package com.meituan.android.mrn.debug.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meituan.android.mrn.debug.module.MRNLoggerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class ModuleUtilsTest {
    @Test
    public void methodThatJsCannotCallEndsTheCallWithAnError() {
        final List<Throwable> errors = new ArrayList<>();
        // getName is the module's, but no @ReactMethod
        ModuleUtils.<String>invoke(RuntimeEnvironment.getApplication(), MRNLoggerModule.class, "getName")
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String value) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Errors are collected into a list so their count and type can be checked
                        // after subscribe returns. The assertions rely on the error arriving
                        // before that.
                        errors.add(e);
                    }
                });

        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof NoSuchMethodException);
    }
}
