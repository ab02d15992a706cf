/*
 * Keeps one process-wide Application reference that code binds once and can then read from
 * anywhere.
 */
package com.meituan.android.singleton;

import android.app.Application;

import com.meituan.android.paladin.PaladinResources;

public class ApplicationSingleton {

    /**
     * Volatile so a binding made on one thread is seen on others; getInstance returns null until
     * bindInstance has run.
     */
    private static volatile Application instance;

    public static void bindInstance(Application application) {
        instance = application;
    }

    public static Application getInstance() {
        return instance;
    }

    static {
        PaladinResources.register("2c941c5f7b11e1c58a845525cc3a4204");
    }
}
