/*
 * Shop-list callback that can also be asked to fetch the shop list for a given switch type.
 */
package com.dianping.merchant.t.impl;

import com.dianping.merchant.shoplist.impl.ShopListCallback;

/**
 * shoplistadapter implements
 */
public interface ShopListAdapterImpl extends ShopListCallback {

    void getShopList(int switchType);
}
