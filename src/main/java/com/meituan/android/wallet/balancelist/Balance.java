/*
 * Holds one row of the balance history list as plain fields with getters and setters and no logic
 * of its own. BalanceListAdapter reads the text fields and rank to draw a row. BalanceListFragment
 * reads withdrawNav and the object fields to decide where a tapped row leads.
 */
package com.meituan.android.wallet.balancelist;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class Balance implements Serializable {

    private String business;
    private String creditInOut;
    /**
     * BalanceListAdapter shows this text cut before its last colon. It calls lastIndexOf on the
     * value directly, so it must not be null.
     */
    private String time;
    private String balance;
    private int businessType;

    /**
     * objId, objType and businessType are only forwarded as extras to CommonDetailActivity when
     * withdrawNav is 1.
     */
    private long objId;
    private int objType;
    /**
     * A value of 1 opens the common detail screen and 2 opens withdrawDetailUrl in a web view if
     * that URL is not empty. Any other value makes a tap on the row do nothing.
     */
    private int withdrawNav;
    private String withdrawDetailUrl;
    /**
     * Passed to BalanceListAdapter.getColor to colour the creditInOut text, so the default 0 gets
     * the orange highlight.
     */
    private int rank;

    public int getWithdrawNav() {
        return withdrawNav;
    }

    public void setWithdrawNav(int withdrawNav) {
        this.withdrawNav = withdrawNav;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getCreditInOut() {
        return creditInOut;
    }

    public void setCreditInOut(String creditInOut) {
        this.creditInOut = creditInOut;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public long getObjId() {
        return objId;
    }

    public void setObjId(long objId) {
        this.objId = objId;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public String getWithdrawDetailUrl() {
        return withdrawDetailUrl;
    }

    public void setWithdrawDetailUrl(String withdrawDetailUrl) {
        this.withdrawDetailUrl = withdrawDetailUrl;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
