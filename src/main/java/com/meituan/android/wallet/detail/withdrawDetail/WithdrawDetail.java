package com.meituan.android.wallet.detail.withdrawDetail;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** One withdrawal's progress (/api/wallet/withdrawdetail); its members come with the page that reads them. */
@JsonBean
public class WithdrawDetail implements Serializable {
}
