/*
 * Holds one expense record: an order id, an amount string, dates, and the pay method, pay status
 * and expense type, each as an int code alongside a display string. decode fills it from an
 * Unarchiver stream, and writeToParcel with the private constructor copies it through an Android
 * Parcel. Each code/name pair, such as payStatus and payStatusStr, is set independently, so one
 * can be present without the other. ExpenseDetailListRes decodes and parcels arrays of this type
 * through DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ExpenseDetailDo implements Parcelable, Decoding {

    static {
        b.a("08edbae2eed0e7edbf73cf7d0b9172e3");
    }

    /**
     * Use this factory to decode a ExpenseDetailDo, or a ExpenseDetailDo implemented Decoding interface.
     * A total of 10 fields.
     */
    public static final DecodingFactory<ExpenseDetailDo> DECODER = new DecodingFactory<ExpenseDetailDo>() {
        @Override
        public ExpenseDetailDo[] createArray(int size) {
            return new ExpenseDetailDo[size];
        }

        @Override
        public ExpenseDetailDo createInstance(int index) {
            // Only index 0xaff1 gives a new instance; other indexes return null.
            switch (index) {
                case 0xaff1 :{
                    return new ExpenseDetailDo();
                }
            }
            return null;
        }
    };

    /**
     * Use this creator to create a ExpenseDetailDo from a Parcel.
     */
    public static final Parcelable.Creator<ExpenseDetailDo> CREATOR = new Parcelable.Creator<ExpenseDetailDo>() {

        @Override
        public ExpenseDetailDo[] newArray(int size) {
            return new ExpenseDetailDo[size];
        }

        @Override
        public ExpenseDetailDo createFromParcel(Parcel source) {
            return new ExpenseDetailDo(source);
        }
    };

    public String receiveDateStr;
    public String payMethodTypeName;
    public int payMethodType;
    public String orderId;
    public String payStatusStr;
    public int payStatus;
    public String payDateStr;
    public String amountStr;
    public String expenseTypeName;
    public int expenseType;

    /* (non-Javadoc)
     * @see com.dianping.archive.Decoding#decode(com.dianping.archive.Unarchiver)
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Each pass reads one member key, and a key of zero or below ends the object.
            int key = unarchiver.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                // The string fields, including orderId and amountStr, stay null when their key is
                // absent, while the int codes payMethodType, payStatus and expenseType stay 0.
                case 0xe20a : {
                    this.receiveDateStr = unarchiver.readString();
                    break;
                }
                case 0x5177 : {
                    this.payMethodTypeName = unarchiver.readString();
                    break;
                }
                case 0x9977 : {
                    this.payMethodType = unarchiver.readInt();
                    break;
                }
                case 0x97ac : {
                    this.orderId = unarchiver.readString();
                    break;
                }
                case 0x5dd8 : {
                    this.payStatusStr = unarchiver.readString();
                    break;
                }
                case 0x2823 : {
                    this.payStatus = unarchiver.readInt();
                    break;
                }
                case 0x1274 : {
                    this.payDateStr = unarchiver.readString();
                    break;
                }
                case 0x8b66 : {
                    this.amountStr = unarchiver.readString();
                    break;
                }
                case 0xd170 : {
                    this.expenseTypeName = unarchiver.readString();
                    break;
                }
                case 0x8528 : {
                    this.expenseType = unarchiver.readInt();
                    break;
                }
                // Unrecognised keys are skipped together with their values, so the loop can
                // continue from the next key.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents
     */
    @Override
    public int describeContents() {
        // 0 means the parceled data holds no special objects such as file descriptors.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The sequence is receiveDateStr, payMethodTypeName, payMethodType, orderId, payStatusStr,
        // payStatus, payDateStr, amountStr, expenseTypeName, expenseType. The constructor must
        // read exactly this sequence, because inserting a field in only one place shifts every
        // later value.
        out.writeString(this.receiveDateStr);
        out.writeString(this.payMethodTypeName);
        out.writeInt(this.payMethodType);
        out.writeString(this.orderId);
        out.writeString(this.payStatusStr);
        out.writeInt(this.payStatus);
        out.writeString(this.payDateStr);
        out.writeString(this.amountStr);
        out.writeString(this.expenseTypeName);
        out.writeInt(this.expenseType);

    }

    /**
     * Constructor for DECODER.
     */
    public ExpenseDetailDo() {
    }

    /**
     * Constructor for CREATOR.
     */
    private ExpenseDetailDo(Parcel in) {
        // Mirrors writeToParcel. For example, the third value is read with readInt because
        // payMethodType was written third with writeInt.
        this.receiveDateStr = in.readString();
        this.payMethodTypeName = in.readString();
        this.payMethodType = in.readInt();
        this.orderId = in.readString();
        this.payStatusStr = in.readString();
        this.payStatus = in.readInt();
        this.payDateStr = in.readString();
        this.amountStr = in.readString();
        this.expenseTypeName = in.readString();
        this.expenseType = in.readInt();
    }
}
