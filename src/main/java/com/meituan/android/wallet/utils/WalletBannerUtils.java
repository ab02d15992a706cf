/*
 * Hands the wallet home's banner items to the cashier's shared banner setup, passing along the
 * view to fill, the Picasso instance and the activity unchanged.
 */
package com.meituan.android.wallet.utils;

import android.app.Activity;

import com.meituan.android.cashier.base.utils.BannerUtils;
import com.meituan.android.cashier.base.view.BannerView;
import com.meituan.android.cashier.model.bean.BannerItem;
import com.meituan.android.wallet.index.bean.WalletBannerItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** The wallet home's banner: the cashier's banner, fed with the wallet's items. */
public final class WalletBannerUtils {

    private WalletBannerUtils() {
    }

    @SuppressWarnings("unchecked")
    public static void initWalletBannerView(List<WalletBannerItem> items, BannerView bannerView, Picasso picasso, Activity activity) {
        // The copy retypes the list as BannerItem, which the cashier's method takes; it compiles
        // because each WalletBannerItem is a BannerItem.
        BannerUtils.initBannerView(new ArrayList<BannerItem>(items), bannerView, picasso, activity);
    }
}
