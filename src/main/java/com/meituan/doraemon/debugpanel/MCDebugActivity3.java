/*
 * A distinct activity class with MCDebugActivity's behavior unchanged.
 */
package com.meituan.doraemon.debugpanel;

public class MCDebugActivity3 extends MCDebugActivity {
    static {
        com.meituan.android.paladin.PaladinResources.register("18ba36c6e30519db506ec0a817dd1da9");
    }
}
