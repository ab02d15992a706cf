/*
 * Identical to MCDebugActivity; only the activity class is separate.
 */
package com.meituan.doraemon.debugpanel;

public class MCDebugActivity1 extends MCDebugActivity {
    static {
        com.meituan.android.paladin.PaladinResources.register("be6e29b641e7990543ec407549345def");
    }
}
