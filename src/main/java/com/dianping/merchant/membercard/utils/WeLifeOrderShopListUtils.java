/*
 * Groups shops by their integer "ShopOrderStatus" into one list per ShopOrderStatus code, keeping
 * input order within each list. A null array yields three empty lists.
 */
package com.dianping.merchant.membercard.utils;

import com.dianping.archive.DPObject;
import com.dianping.merchant.membercard.enums.ShopOrderStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeLifeOrderShopListUtils {

    public static Map<Integer, List<DPObject>> splitShopList(DPObject[] shopList) {
        Map<Integer, List<DPObject>> result = initMap();
        if (shopList != null) {
            for (DPObject object : shopList) {
                int shopOrderStatus = object.getInt("ShopOrderStatus");
                // Codes other than 0, 1 and 2 are filed under UN_OPENED. For example, a shop with
                // status 5 lands in the code-0 list.
                if (result.containsKey(shopOrderStatus)) {
                    result.get(shopOrderStatus).add(object);
                } else {
                    // 默认不开通
                    result.get(ShopOrderStatus.UN_OPENED.getCode()).add(object);
                }
            }
        }

        return result;
    }

    private static Map<Integer, List<DPObject>> initMap() {
        // Every status code gets a list up front, even an empty one. Callers can therefore get()
        // any code without a null check.
        Map<Integer, List<DPObject>> result = new HashMap<Integer, List<DPObject>>(3);
        for (ShopOrderStatus status : ShopOrderStatus.values()) {
            result.put(status.getCode(), new ArrayList<DPObject>());
        }
        return result;
    }
}
