package com.meituan.android.wallet.index.bean;

import com.meituan.android.cashier.model.bean.BannerItem;
import com.meituan.android.paycommon.lib.utils.JsonBean;

/** A banner of the wallet home: the cashier's banner item (its picture and the page it opens). */
@JsonBean
public class WalletBannerItem extends BannerItem {
    private static final long serialVersionUID = 1L;
}
