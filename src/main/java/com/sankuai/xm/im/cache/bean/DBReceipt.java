/*
 * Holds one receipt_info row: the column names as constants, and the uuid key, the two counts and
 * the stamp with plain getters and setters. DBReceipt$$TableProxy uses these constants to name the
 * table and its columns and fills the fields through the setters.
 */
package com.sankuai.xm.im.cache.bean;

import com.sankuai.xm.im.message.bean.ReceiptResult;

/**
 * A sent message's read receipts as kept in the receipt_info table, keyed by the message's uuid.
 */
public class DBReceipt implements ReceiptResult {
    /**
     * These strings are used verbatim as the SQL table and column names, so renaming one changes
     * the schema that the table proxy creates and reads.
     */
    public static final String TABLE_NAME = "receipt_info";
    public static final String MSG_UUID = "msgUuid";
    public static final String RECEIPT_COUNT = "receiptCount";
    public static final String UN_RECEIPT_COUNT = "unReceiptCount";
    public static final String STAMP = "stamp";

    private String msgUuid;
    private int receiptCount;
    private int unReceiptCount;
    /**
     * The stamp is read back with Cursor.getLong, so it keeps the full 64-bit value.
     */
    private long stamp;

    @Override
    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    @Override
    public int getReceiptCount() {
        return receiptCount;
    }

    public void setReceiptCount(int receiptCount) {
        this.receiptCount = receiptCount;
    }

    @Override
    public int getUnReceiptCount() {
        return unReceiptCount;
    }

    public void setUnReceiptCount(int unReceiptCount) {
        this.unReceiptCount = unReceiptCount;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }
}
