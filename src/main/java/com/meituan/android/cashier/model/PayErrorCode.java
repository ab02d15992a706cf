/*
 * Defines named integer error codes as interface constants, which Java makes implicitly public,
 * static and final. Code compares a returned int against them, such as PayErrorCode.ALREADY_PAYED,
 * and each value here is distinct.
 */
package com.meituan.android.cashier.model;

public interface PayErrorCode {
    public static final int UNSUPPORT_CARD = 118050;
    public static final int UNKNOWN_CARD = 118051;
    public static final int WRONG_CARD_NUM = 118052;
    public static final int INVALID_PASSWORD = 118012;
    public static final int INVALID_SMS_CODE = 118015;
    public static final int VERIFY_PASSWORD_LIMIT = 118013;
    public static final int VERIFY_SMS_CODE_LIMIT = 118016;
    public static final int SUSPEND_PAY = 503503;
    public static final int DISCOUNT_EXPIRED = 116001;
    public static final int ALREADY_PAYED = 117003;
    public static final int NEED_VERIFY_SMS_CODE = 118021;
}
