/*
 * Carries the wallet balance summary that WalletBalanceDetailRequest returns and that
 * BalanceDetailActivity keeps in its per-user cache. The activity draws the amount, icon, title
 * and withdraw button text from it. It also copies the mobile and the two flags into its own
 * fields to decide what the voucher button does.
 */
package com.meituan.android.wallet.balancelist;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class BalanceDetail implements Serializable {
    /**
     * Fixes the Java serialization version, so serialized copies stay readable as long as later
     * field changes remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Widened to double and formatted by Strings.getFormattedDoubleValueWithZero for the amount
     * text.
     */
    private float balance;
    /**
     * Gson maps this field to the JSON key balanceIcon, so the field may be renamed as long as
     * this value stays the same.
     */
    @SerializedName("balanceIcon")
    private String balanceIconUrl;
    /**
     * When true, the voucher button is shown and withdraw gets the white style. When false,
     * voucher is hidden and withdraw gets the standard button style with white text.
     */
    private boolean isChargeButtonShown;
    /**
     * The activity fills this with the provider's user id after each response, and the cache is
     * looked up by that id.
     */
    private String userId;
    private String balanceUrl;
    private String pageTitle;
    private String withdrawButtonDesc;
    /**
     * With ifHasPassword this picks the voucher flow. Without a bound mobile a dialog is shown;
     * bound without a password leads to SMS verification first; bound with a password opens
     * vouchers directly.
     */
    private boolean ifBindMobile;
    private boolean ifHasPassword;
    /**
     * Sent as the phone extra when SMS verification starts.
     */
    private String mobile;

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getBalanceIconUrl() {
        return balanceIconUrl;
    }

    public void setBalanceIconUrl(String balanceIconUrl) {
        this.balanceIconUrl = balanceIconUrl;
    }

    public boolean isChargeButtonShown() {
        return isChargeButtonShown;
    }

    public void setIsChargeButtonShown(boolean isChargeButtonShown) {
        this.isChargeButtonShown = isChargeButtonShown;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBalanceUrl() {
        return balanceUrl;
    }

    public void setBalanceUrl(String balanceUrl) {
        this.balanceUrl = balanceUrl;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getWithdrawButtonDesc() {
        return withdrawButtonDesc;
    }

    public void setWithdrawButtonDesc(String withdrawButtonDesc) {
        this.withdrawButtonDesc = withdrawButtonDesc;
    }

    public boolean isIfBindMobile() {
        return ifBindMobile;
    }

    public void setIfBindMobile(boolean ifBindMobile) {
        this.ifBindMobile = ifBindMobile;
    }

    public boolean isIfHasPassword() {
        return ifHasPassword;
    }

    public void setIfHasPassword(boolean ifHasPassword) {
        this.ifHasPassword = ifHasPassword;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
