package com.meituan.android.wallet.withdrawlist;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet server's page of withdrawals (/api/wallet/withdrawlist); its members come with the list that reads them. */
@JsonBean
public class WithdrawListInfo implements Serializable {
}
