package com.meituan.android.wallet.bankcard.detail;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A card bound to the wallet: its id, its bank, its kind (credit or debit) and the last digits of its number. */
@JsonBean
public class BankCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String bankName;
    private String cardType;
    private String tailNo;
    private String icon;

    public int getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardType() {
        return cardType;
    }

    public String getTailNo() {
        return tailNo;
    }

    public String getIcon() {
        return icon;
    }
}
