/*
 * Same as MCDebugActivity apart from its own static initializer, giving a separate activity class.
 */
package com.meituan.doraemon.debug;

import com.meituan.android.paladin.b;

public class MCDebugActivity2 extends MCDebugActivity {
    static {
        b.a("8fa6d4245286cb9bbb46d9dcd50e0d63");
    }
}
