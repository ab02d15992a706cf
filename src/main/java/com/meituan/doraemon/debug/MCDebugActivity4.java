/*
 * Adds only a static initializer to MCDebugActivity and keeps all its behavior.
 */
package com.meituan.doraemon.debug;

import com.meituan.android.paladin.b;

public class MCDebugActivity4 extends MCDebugActivity {
    static {
        b.a("e4615b80be53aa4185c03e175614abf6");
    }
}
