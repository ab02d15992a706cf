package com.meituan.android.cashier.model.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/** The banks a new card can be of: credit cards' and debit cards'. */
@JsonBean
public class Banks implements Serializable {
    private List<BankCard> credit;
    private List<BankCard> debit;

    public List<BankCard> getCredit() {
        return credit;
    }

    public List<BankCard> getDebit() {
        return debit;
    }
}
