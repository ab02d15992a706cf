/*
 * Holds one pay plan record: amount, status and settlement time range as strings, an account id,
 * and int productCode, isOld and payPlanId. decode fills it from the archive format member by
 * member, while the Parcel path writes and reads all seven fields in one fixed order with no keys.
 * Unlike Pair, no field has a default: a new instance has null strings and zero ints until decode
 * or the Parcel constructor sets them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class PayPlanDo implements Parcelable, ArchiveDecodable {

    public String amountStr;

    public String payStatusStr;

    public String settleTimeRangeStr;

    public String accountId;

    public int productCode;

    public int isOld;

    public int payPlanId;

    static {
        PaladinResources.record("78dab5a88fc2f49f0685efc0150e1fa6");
    }

    public static final ArchiveFactory<PayPlanDo> DECODER = new ArchiveFactory<PayPlanDo>() {
        @Override
        public PayPlanDo createInstance(int type) {
            // Only type 19734 is recognized; any other type returns null, not an empty instance.
            if (type == 19734) {
                return new PayPlanDo();
            }
            return null;
        }

        @Override
        public PayPlanDo[] createArray(int size) {
            return new PayPlanDo[size];
        }
    };

    public static final Parcelable.Creator<PayPlanDo> CREATOR = new Parcelable.Creator<PayPlanDo>() {

        @Override
        public PayPlanDo[] newArray(int size) {
            return new PayPlanDo[size];
        }

        @Override
        public PayPlanDo createFromParcel(Parcel in) {
            return new PayPlanDo(in);
        }
    };

    @Override
    public void decode(ArchiveDecoder r) throws ArchiveException {
        do {
            // Keys are read until a zero or negative value ends the object; a field whose key
            // never appears keeps its prior value.
            int index = r.readMemberHash();
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 35686:
                    this.amountStr = r.readString();
                    break;
                case 24024:
                    this.payStatusStr = r.readString();
                    break;
                case 18125:
                    this.settleTimeRangeStr = r.readString();
                    break;
                case 54915:
                    this.accountId = r.readString();
                    break;
                case 36133:
                    this.productCode = r.readInt();
                    break;
                case 13383:
                    this.isOld = r.readInt();
                    break;
                case 19942:
                    this.payPlanId = r.readInt();
                    break;
                // Unknown members are skipped with skipAny so the following keys are still read
                // from the right position.
                default:
                    r.skipAny();
                    break;
            }
        } while (true);
    }


    public PayPlanDo() {
    }

    /**
     * Reads four strings, then three ints, matching writeToParcel one for one; isOld is an int on
     * both sides, so any value, not just 0 or 1, survives the round trip.
     */
    private PayPlanDo(Parcel in) {
        amountStr = in.readString();
        payStatusStr = in.readString();
        settleTimeRangeStr = in.readString();
        accountId = in.readString();
        productCode = in.readInt();
        isOld = in.readInt();
        payPlanId = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order or adding a field here requires the same change in the private
        // constructor, or every later value is read into the wrong field.
        dest.writeString(amountStr);
        dest.writeString(payStatusStr);
        dest.writeString(settleTimeRangeStr);
        dest.writeString(accountId);
        dest.writeInt(productCode);
        dest.writeInt(isOld);
        dest.writeInt(payPlanId);
    }
}
