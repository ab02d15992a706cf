package com.meituan.android.barcodecashier.barcode.entity;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.cashier.model.bean.CardInfo;
import com.meituan.android.cashier.model.bean.Icon;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** One pay type the payment code may pay with: its kind, name and icon, the card it uses, and whether it is the chosen one. */
@JsonBean
public class PayInfo implements Serializable {
    @SerializedName("pay_type")
    private String payType;
    private String name;
    private Icon icon;
    @SerializedName("card_info")
    private CardInfo cardInfo;
    private boolean selected;

    public String getPayType() {
        return payType;
    }

    public String getName() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
