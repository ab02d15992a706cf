/*
 * Another MCDebugActivity subclass that differs only by its static initializer.
 */
package com.meituan.doraemon.debug;

import com.meituan.android.paladin.b;

public class MCDebugActivity5 extends MCDebugActivity {
    static {
        b.a("ad586f9202005f01a920d1ef33ccfe14");
    }
}
