package com.meituan.android.wallet.bankcard.bankcardlist;

/** The card list's last row, which starts binding a new card. */
public class AppendBankCard {
}
