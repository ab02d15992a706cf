/*
 * Separate MCDebugActivity subclass that adds nothing but a static initializer.
 */
package com.meituan.doraemon.debug;

import com.meituan.android.paladin.b;

public class MCDebugActivity3 extends MCDebugActivity {
    static {
        b.a("72b52ac10bf4586f96665597f7702963");
    }
}
