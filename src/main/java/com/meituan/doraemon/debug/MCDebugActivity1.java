/*
 * Subclass of MCDebugActivity that adds only a static initializer and behaves the same.
 */
package com.meituan.doraemon.debug;

import com.meituan.android.paladin.b;

public class MCDebugActivity1 extends MCDebugActivity {
    static {
        b.a("6c4a46ea2bc1e62bc6cd18c253c99210");
    }
}
