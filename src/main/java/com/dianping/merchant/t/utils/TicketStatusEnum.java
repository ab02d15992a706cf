/*
 * Maps numeric ticket verification codes to a label and an icon drawable. Each constant holds its
 * code, its label and its icon resource. getTicketStatusByEnum turns a code back into a constant,
 * and the getters expose the three values.
 */
package com.dianping.merchant.t.utils;

import com.dianping.tuan_dppos.R;

public enum TicketStatusEnum {

    /** 未验证 */
    NOTVERIFIED(0, "未验证", R.drawable.dpgj_icon_error),

    /** 已验证 */
    VERIFIED(1, "已验证", R.drawable.dpgj_icon_successful),
    /** 退款中 */
    WITHDRAWING(2, "退款中", R.drawable.dpgj_icon_waiting),
    /** 已退款 */
    WITHDRAWED(4, "已退款", R.drawable.dpgj_icon_money),
    /** 该券不适用于本店 */
    NOTSUITABLE(5, "该券不适用于本店", R.drawable.dpgj_icon_error),
    /** 券号不存在 */
    NOTEXIST(6, "券号不存在", R.drawable.dpgj_icon_error),
    /** 团购券有效期尚未开始 */
    NOTSTART(7, "团购券有效期尚未开始", R.drawable.dpgj_icon_error),
    /** 团购券已过期 */
    STALEDATE(8, "团购券已过期", R.drawable.dpgj_icon_error);

    /**
     * Numeric status code. No constant uses 3.
     */
    private int index;
    private String statusDisplay;
    private int imgRes;

    private TicketStatusEnum(int index, String statusDisplay, int imgRes) {
        this.index = index;
        this.statusDisplay = statusDisplay;
        this.imgRes = imgRes;
    }

    /**
     * Matches on literal case values, not on the index field. For example, 4 gives WITHDRAWED,
     * while 3, any negative code or any other unlisted code gives null, so callers must handle
     * null.
     */
    public static TicketStatusEnum getTicketStatusByEnum(int index) {
        TicketStatusEnum ticketStatusEnum = null;
        switch (index) {
            case 0:
                ticketStatusEnum = NOTVERIFIED;
                break;
            case 1:
                ticketStatusEnum = VERIFIED;
                break;
            case 2:
                ticketStatusEnum = WITHDRAWING;
                break;
            case 4:
                ticketStatusEnum = WITHDRAWED;
                break;
            case 5:
                ticketStatusEnum = NOTSUITABLE;
                break;
            case 6:
                ticketStatusEnum = NOTEXIST;
                break;
            case 7:
                ticketStatusEnum = NOTSTART;
                break;
            case 8:
                ticketStatusEnum = STALEDATE;
                break;
            default:
                ticketStatusEnum = null;
                break;
        }
        return ticketStatusEnum;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Each constant is one shared instance, so any setter changes that value for every user of the
     * constant. getTicketStatusByEnum still matches on its fixed cases after setIndex.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.statusDisplay = statusDisplay;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }
}
