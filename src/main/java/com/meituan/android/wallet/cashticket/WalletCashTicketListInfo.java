package com.meituan.android.wallet.cashticket;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet's page of cash tickets (/api/wallet/cashticket); its members come with the list that reads them. */
@JsonBean
public class WalletCashTicketListInfo implements Serializable {
}
