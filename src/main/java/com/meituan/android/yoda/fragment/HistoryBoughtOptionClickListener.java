/*
 * Click listener bound to one purchased-deal row. It captures the adapter, the row's PurchasedDeal
 * and its PurchasedDealViewHolder at creation. On each click it passes all three, plus the clicked
 * view, to the adapter's onItemClick. The deal and holder are stored, not looked up when the click
 * happens, so every click reports the pair given to create.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class HistoryBoughtOptionClickListener implements View.OnClickListener {
    private final HistoryBoughtFragment.PurchasedDealAdapter adapter;
    private final HistoryBoughtFragment.PurchasedDeal purchasedDeal;
    private final HistoryBoughtFragment.PurchasedDealViewHolder purchasedDealViewHolder;

    private HistoryBoughtOptionClickListener(HistoryBoughtFragment.PurchasedDealAdapter adapter, HistoryBoughtFragment.PurchasedDeal purchasedDeal, HistoryBoughtFragment.PurchasedDealViewHolder purchasedDealViewHolder) {
        this.adapter = adapter;
        this.purchasedDeal = purchasedDeal;
        this.purchasedDealViewHolder = purchasedDealViewHolder;
    }

    /**
     * Factory that stands in for the private constructor and returns the listener typed only as
     * View.OnClickListener.
     */
    public static View.OnClickListener create(HistoryBoughtFragment.PurchasedDealAdapter adapter, HistoryBoughtFragment.PurchasedDeal purchasedDeal, HistoryBoughtFragment.PurchasedDealViewHolder purchasedDealViewHolder) {
        return new HistoryBoughtOptionClickListener(adapter, purchasedDeal, purchasedDealViewHolder);
    }

    @Override
    public void onClick(View view) {
        this.adapter.onItemClick(this.purchasedDeal, this.purchasedDealViewHolder, view);
    }
}
