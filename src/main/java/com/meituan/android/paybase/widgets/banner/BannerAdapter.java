/*
 * Holds the banner's list as given and counts its pages; a null list counts as zero pages.
 */
package com.meituan.android.paybase.widgets.banner;

import java.util.List;

/** The banner's items, one page each. */
public class BannerAdapter<T extends BannerView.BannerItem> {

    private final List<T> items;

    public BannerAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
