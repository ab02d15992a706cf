/*
 * Lets an adapter ask its owner to load more data from a given start offset.
 */
package com.dianping.merchant.t.iterface;

public interface TuanCommonDataLoader {

    void loadNextData(int start);
}
