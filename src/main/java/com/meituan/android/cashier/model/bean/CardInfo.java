package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The bound card a pay type pays with: its number's tail shown after the name, and the card's id. */
@JsonBean
public class CardInfo implements Serializable {
    @SerializedName("name_ext")
    private String nameExt;
    @SerializedName("bank_card")
    private String bankCard;

    public String getNameExt() {
        return nameExt;
    }

    public String getBankCard() {
        return bankCard;
    }
}
