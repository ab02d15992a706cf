/*
 * Same behavior as MCDebugActivity, registered as another class.
 */
package com.meituan.doraemon.debugpanel;

public class MCDebugActivity5 extends MCDebugActivity {
    static {
        com.meituan.android.paladin.PaladinResources.register("c935ece48e78f83e03eac04be54b976c");
    }
}
