/*
 * Click listener bound to one address row. It captures the adapter, the row's GeolocationItem and
 * its AddressViewHolder at creation. On each click it passes all three, plus the clicked view, to
 * the adapter's onItemClick. The item and holder are stored, not looked up when the click happens,
 * so every click reports the pair given to create.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class HistoryAddressOptionClickListener implements View.OnClickListener {
    private final HistoryAddressFragment.HistoryAddressAdapter adapter;
    private final HistoryAddressFragment.GeolocationItem geolocationItem;
    private final HistoryAddressFragment.AddressViewHolder addressViewHolder;

    private HistoryAddressOptionClickListener(HistoryAddressFragment.HistoryAddressAdapter adapter, HistoryAddressFragment.GeolocationItem geolocationItem, HistoryAddressFragment.AddressViewHolder addressViewHolder) {
        this.adapter = adapter;
        this.geolocationItem = geolocationItem;
        this.addressViewHolder = addressViewHolder;
    }

    /**
     * Factory that stands in for the private constructor and returns the listener typed only as
     * View.OnClickListener.
     */
    public static View.OnClickListener create(HistoryAddressFragment.HistoryAddressAdapter adapter, HistoryAddressFragment.GeolocationItem geolocationItem, HistoryAddressFragment.AddressViewHolder addressViewHolder) {
        return new HistoryAddressOptionClickListener(adapter, geolocationItem, addressViewHolder);
    }

    @Override
    public void onClick(View view) {
        this.adapter.onItemClick(this.geolocationItem, this.addressViewHolder, view);
    }
}
