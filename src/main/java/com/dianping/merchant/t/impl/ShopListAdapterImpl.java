package com.dianping.merchant.t.impl;

/**
 * shoplistadapter implements
 */
public interface ShopListAdapterImpl {

    /**
     * Asks for the shop list matching switchType.
     */
    void getShopList(int switchType);
}
