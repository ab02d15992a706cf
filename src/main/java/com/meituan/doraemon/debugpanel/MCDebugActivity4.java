/*
 * Separate activity class; every member comes from MCDebugActivity.
 */
package com.meituan.doraemon.debugpanel;

public class MCDebugActivity4 extends MCDebugActivity {
    static {
        com.meituan.android.paladin.PaladinResources.register("7805e12e700511d8d1b00fc1e9c28775");
    }
}
