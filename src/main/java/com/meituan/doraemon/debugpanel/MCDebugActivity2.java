/*
 * Inherits all behavior from MCDebugActivity under its own class.
 */
package com.meituan.doraemon.debugpanel;

public class MCDebugActivity2 extends MCDebugActivity {
    static {
        com.meituan.android.paladin.PaladinResources.register("c545465a7f84855ee85a8a22dfb59bdd");
    }
}
