/*
 * Holds shared argument key strings for trade number, selected cash ticket and pay token.
 */
package com.meituan.android.cashier.base.utils;

public class CashierConstants {
    public static final String ARG_TRADE_NO = "trade_number";
    public static final String ARG_CASH_TICKET_SELECTED_ITEM = "cash_ticket_selected_item";
    public static final String ARG_PAY_TOKEN = "pay_token";
}
