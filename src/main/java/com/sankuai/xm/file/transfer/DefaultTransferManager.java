/*
 * Uses the base manager's listener relay and task registry unchanged.
 */
package com.sankuai.xm.file.transfer;

public class DefaultTransferManager extends BaseTransferManager {
    static {
        com.meituan.android.paladin.b.a("9997a8bd15b596f455654f0b1b1b5724");
    }
}
