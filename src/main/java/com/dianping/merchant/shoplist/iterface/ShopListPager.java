/*
 * Single-method interface asked to load the data for a given page number.
 */
package com.dianping.merchant.shoplist.iterface;

public interface ShopListPager {
    void loadNextData(int page);
}
