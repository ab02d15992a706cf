package com.meituan.android.wallet.bankcard.bankcardlist;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.bankcard.detail.BankCard;

import java.io.Serializable;
import java.util.List;

/** The account's bound bank cards (/api/wallet/bankcard): its credit cards and its debit cards. */
@JsonBean
public class BankCardList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<BankCard> credit;
    private List<BankCard> debit;

    public List<BankCard> getCredit() {
        return credit;
    }

    public List<BankCard> getDebit() {
        return debit;
    }
}
