/*
 * Exposes an item total, which PagedLoader uses to decide when paging stops.
 */
package com.sankuai.meituan.page;

public interface HasTotal {

    public int getTotal();

}
