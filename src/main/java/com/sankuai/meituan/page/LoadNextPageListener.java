/*
 * Single-method hook through which the paged view asks for the next page; PagedListFragment
 * forwards it to PageController.loadNextPage.
 */
package com.sankuai.meituan.page;

public interface LoadNextPageListener {

    void loadNextPage();
}
