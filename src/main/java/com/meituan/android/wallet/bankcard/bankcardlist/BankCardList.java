package com.meituan.android.wallet.bankcard.bankcardlist;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The account's bound bank cards (/api/wallet/bankcard); its members come with the list that reads them. */
@JsonBean
public class BankCardList implements Serializable {
}
