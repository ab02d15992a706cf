/*
 * Declares the module type but adds no reporting methods of its own.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

public class ChinaTelecomGetMobileModule implements SkyeyeModule {

    static {
        com.meituan.android.paladin.b.a("dd37aa13ba6e6325ce6b5234836a8918");
    }
}
