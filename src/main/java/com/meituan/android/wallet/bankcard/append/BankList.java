/*
 * Serializable holder for a bank list, split into debit and credit lists of BankItem. Each field's
 * @MapProperty pairs it with the same-named property of the mapClass given in the annotation.
 */
package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.utils.MapProperty;

import java.io.Serializable;
import java.util.List;

@JsonBean
public class BankList implements Serializable {
    /**
     * Both lists stay null until set, so readers should check for null before iterating.
     */
    @MapProperty(mapClass = "com.meituan.android.cashier.model.bean.BankCard", mapProperty = "debit")
    private List<BankItem> debit;
    @MapProperty(mapClass = "com.meituan.android.cashier.model.bean.BankCard", mapProperty = "credit")
    private List<BankItem> credit;

    public List<BankItem> getDebit() {
        return debit;
    }

    public void setDebit(List<BankItem> debit) {
        this.debit = debit;
    }

    public List<BankItem> getCredit() {
        return credit;
    }

    public void setCredit(List<BankItem> credit) {
        this.credit = credit;
    }

}
