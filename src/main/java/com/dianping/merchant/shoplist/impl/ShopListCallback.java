/*
 * Callback interface with one method that takes an integer start position.
 */
package com.dianping.merchant.shoplist.impl;

public interface ShopListCallback {

    void getShopList(int start);

}
