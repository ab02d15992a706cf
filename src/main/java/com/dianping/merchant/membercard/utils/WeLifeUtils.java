/*
 * Treats a null list and a list of size zero alike, both as empty.
 */
package com.dianping.merchant.membercard.utils;

import com.dianping.archive.DPObject;

import java.util.List;

public class WeLifeUtils {
    public static boolean isEmpty(List<DPObject> opeShopList) {
        return opeShopList == null || opeShopList.size() == 0;
    }
}
