/*
 * Declares the module type but adds no reporting methods of its own.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

public class ChinaMobileGetMobileModule implements SkyeyeModule {

    static {
        com.meituan.android.paladin.b.a("50a0b26887803eb95ad057931d4015a5");
    }
}
