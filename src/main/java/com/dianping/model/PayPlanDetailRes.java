/*
 * Holds a detailed pay plan record with the plan and account ids, bank account details, a status
 * and a settle range. Amounts and dates are kept as strings, paired with int codes for deduction,
 * financial adjustment, guarantee and income. decode fills all eighteen fields from Unarchiver
 * members keyed by 16-bit hashes. writeToParcel and the private constructor copy the same eighteen
 * through a Parcel in one shared order. No code here parses or computes with the amount strings.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PayPlanDetailRes implements Parcelable, Decoding {
    public static final DecodingFactory<PayPlanDetailRes> DECODER = new DecodingFactory<PayPlanDetailRes>() {
        @Override
        public final PayPlanDetailRes[] createArray(int i) {
            return new PayPlanDetailRes[i];
        }

        @Override
        public final PayPlanDetailRes createInstance(int i) {
            // Only type hash 22208 builds an instance; any other hash returns null.
            if (i == 22208) {
                return new PayPlanDetailRes();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<PayPlanDetailRes> CREATOR;
    public String accountId;
    public String bankAccountName;
    public String bankAccountNo;
    public String bankName;
    public String deductAmountStr;
    public int deductCode;
    public String financialAdjustmentStr;
    public int financialAdjustmentCode;
    public String formerDeductAmountStr;
    public String guaranteeAmountStr;
    public int guaranteeCode;
    public String incomeAmountStr;
    public int incomeCode;
    public int payPlanId;
    public String payPlanAmountStr;
    public String payDateStr;
    public String payStatus;
    public String settleRange;

    static {
        b.a("6721f3bdb7ffd4403c26f954f31e66cf");
        CREATOR = new Creator<PayPlanDetailRes>() {
            @Override
            public final PayPlanDetailRes createFromParcel(Parcel parcel) {
                return new PayPlanDetailRes(parcel);
            }

            @Override
            public final PayPlanDetailRes[] newArray(int i) {
                return new PayPlanDetailRes[i];
            }
        };
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads a member hash, then its value with the reader for that field's type, until the
        // hash is zero or less. Every field has a case, so a stream carrying all eighteen members
        // sets them all, and fields that never appear keep null or 0. Unknown hashes are skipped
        // so the stream stays aligned.
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 3662:
                        this.payPlanAmountStr = unarchiver.readString();
                        break;
                    case 4724:
                        this.payDateStr = unarchiver.readString();
                        break;
                    case 7367:
                        this.settleRange = unarchiver.readString();
                        break;
                    case 10275:
                        this.payStatus = unarchiver.readString();
                        break;
                    case 19942:
                        // payPlanId uses member hash 19942 and accountId uses 54915, the same
                        // hashes PayPlanDetailReq decodes for its fields of those names.
                        this.payPlanId = unarchiver.readInt();
                        break;
                    case 19968:
                        this.bankName = unarchiver.readString();
                        break;
                    case 22705:
                        this.formerDeductAmountStr = unarchiver.readString();
                        break;
                    case 22808:
                        this.incomeAmountStr = unarchiver.readString();
                        break;
                    case 34365:
                        this.financialAdjustmentStr = unarchiver.readString();
                        break;
                    case 39590:
                        this.incomeCode = unarchiver.readInt();
                        break;
                    case 50219:
                        this.guaranteeAmountStr = unarchiver.readString();
                        break;
                    case 52808:
                        this.bankAccountNo = unarchiver.readString();
                        break;
                    case 53449:
                        this.deductAmountStr = unarchiver.readString();
                        break;
                    case 53843:
                        this.deductCode = unarchiver.readInt();
                        break;
                    case 54427:
                        this.guaranteeCode = unarchiver.readInt();
                        break;
                    case 54915:
                        this.accountId = unarchiver.readString();
                        break;
                    case 60116:
                        this.financialAdjustmentCode = unarchiver.readInt();
                        break;
                    case 64626:
                        this.bankAccountName = unarchiver.readString();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the Parcel layout shared with the private constructor:
        // formerDeductAmountStr, the four int codes, accountId, payPlanId, then the remaining
        // strings ending in payPlanAmountStr. Strings and ints are interleaved, so a field moved
        // on one side only makes readInt and readString consume each other's data and misplaces
        // every later field.
        parcel.writeString(this.formerDeductAmountStr);
        // Four int codes in a row: financial adjustment, guarantee, deduct, income. The
        // constructor reads them in the same sequence, so reordering these ints on one side would
        // not fail but would swap their values.
        parcel.writeInt(this.financialAdjustmentCode);
        parcel.writeInt(this.guaranteeCode);
        parcel.writeInt(this.deductCode);
        parcel.writeInt(this.incomeCode);
        parcel.writeString(this.accountId);
        parcel.writeInt(this.payPlanId);
        parcel.writeString(this.bankName);
        parcel.writeString(this.financialAdjustmentStr);
        parcel.writeString(this.guaranteeAmountStr);
        parcel.writeString(this.deductAmountStr);
        parcel.writeString(this.incomeAmountStr);
        parcel.writeString(this.settleRange);
        parcel.writeString(this.payStatus);
        parcel.writeString(this.payDateStr);
        // A null string, such as a bank field that decode never set, is written as null and read
        // back as null, so it stays absent rather than becoming empty.
        parcel.writeString(this.bankAccountNo);
        parcel.writeString(this.bankAccountName);
        parcel.writeString(this.payPlanAmountStr);
    }

    public PayPlanDetailRes() {
    }

    private PayPlanDetailRes(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes. For example, the fifth value read is
        // incomeCode, which is also the fifth value written.
        this.formerDeductAmountStr = parcel.readString();
        this.financialAdjustmentCode = parcel.readInt();
        this.guaranteeCode = parcel.readInt();
        this.deductCode = parcel.readInt();
        this.incomeCode = parcel.readInt();
        this.accountId = parcel.readString();
        this.payPlanId = parcel.readInt();
        this.bankName = parcel.readString();
        this.financialAdjustmentStr = parcel.readString();
        this.guaranteeAmountStr = parcel.readString();
        this.deductAmountStr = parcel.readString();
        this.incomeAmountStr = parcel.readString();
        this.settleRange = parcel.readString();
        this.payStatus = parcel.readString();
        this.payDateStr = parcel.readString();
        this.bankAccountNo = parcel.readString();
        this.bankAccountName = parcel.readString();
        this.payPlanAmountStr = parcel.readString();
    }
}
