package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/** A pay type the cashier offers: its kind and bank, name, icon, labels, status (1: not usable), the most it pays and what to say past it, the card it uses, its discounts, and whether it is chosen, folded or takes a cash ticket. */
@JsonBean
public class Payment implements Serializable {
    @SerializedName("pay_type")
    private String payType;
    @SerializedName("bank_type")
    private String bankType;
    private String name;
    private Icon icon;
    private List<String> labels;
    private int status;
    @SerializedName("status_info")
    private String statusInfo;
    private float amount;
    @SerializedName("exceed_desc")
    private String exceedDesc;
    @SerializedName("card_info")
    private CardInfo cardInfo;
    @SerializedName("discounts")
    private List<Discount> discountList;
    private boolean selected;
    private boolean folded;
    @SerializedName("use_cash_ticket")
    private boolean useCashTicket;

    public String getPayType() {
        return payType;
    }

    public String getBankType() {
        return bankType;
    }

    public String getName() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }

    public List<String> getLabels() {
        return labels;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public float getAmount() {
        return amount;
    }

    public String getExceedDesc() {
        return exceedDesc;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public List<Discount> getDiscountList() {
        return discountList;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFolded() {
        return folded;
    }

    public boolean isUseCashTicket() {
        return useCashTicket;
    }
}
