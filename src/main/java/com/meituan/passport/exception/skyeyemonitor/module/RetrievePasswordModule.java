/*
 * Declares the module type but adds no reporting methods of its own.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

public class RetrievePasswordModule implements SkyeyeModule {

    static {
        com.meituan.android.paladin.b.a("ba7ab30ca1210578d0aff6f568541c0a");
    }
}
