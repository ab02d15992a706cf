package com.dianping.entity;

import com.meituan.android.paladin.b;

/**
 * The action value has no package prefix, and receivers match on it exactly.
 */
public class PCSBRAction {

    static {
        b.a("7cfab1124d4a78a916e687c75c1e527c");
    }

    // action broadcast when a shop is selected
    public static final String BR_ON_COMMON_PCS_SHOP_SELECTED = "SHOP_CHOOSED_FROM_SHOPMANAGER_BY_SEARCHKEY";

}
