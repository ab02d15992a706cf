/*
 * Holds the asset summary shown on the wallet home page: the balance and bank card count, each
 * with an icon and a text, as a Serializable bean marked @JsonBean. The annotated fields take
 * their JSON keys from @SerializedName, and the class only stores values and hands them back
 * through getter and setter pairs.
 */
package com.meituan.android.wallet.index.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/**
 * 钱包首页资产信息
 */
@JsonBean
public class AssetInfo implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes copies serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("balance")
    private float balance;
    private String balanceDesc;

    @SerializedName("balanceIcon")
    private String balanceIcon;

    @SerializedName("bankcardNum")
    private int bankcardNum;

    @SerializedName("bankcardIcon")
    private String bankcardIcon;

    private String bankcardDesc;

    public float getBalance() {
        return this.balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getBalanceIcon() {
        return this.balanceIcon;
    }

    public void setBalanceIcon(String balanceIcon) {
        this.balanceIcon = balanceIcon;
    }

    public int getBankcardNum() {
        return this.bankcardNum;
    }

    public void setBankcardNum(int bankcardNum) {
        this.bankcardNum = bankcardNum;
    }

    public String getBankcardIcon() {

        return this.bankcardIcon;
    }

    public void setBankcardIcon(String bankcardIcon) {

        this.bankcardIcon = bankcardIcon;
    }

    public String getBankcardDesc() {
        return this.bankcardDesc;
    }

    public void setBankcardDesc(String bankcardDesc) {
        this.bankcardDesc = bankcardDesc;
    }

    public String getBalanceDesc() {
        return this.balanceDesc;
    }

    public void setBalanceDesc(String balanceDesc) {
        this.balanceDesc = balanceDesc;
    }
}
