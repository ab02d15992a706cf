/*
 * Holds one summary row of six values, five strings and the int productCode, filled either from a
 * keyed archive stream or from an Android Parcel. decode assigns whichever keys appear, in any
 * order, and leaves the rest null or 0, while writeToParcel and the private constructor move the
 * same six fields in one fixed order. Strings such as balanceStr and nextPayDateStr are kept as
 * text exactly as received, with no parsing here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SettleSummaryDo implements Parcelable, Decoding {

    static {
        b.a("0ae5b6c7d74b0ae5852ce4944673a9ad");
    }

    public static final DecodingFactory<SettleSummaryDo> DECODER = new DecodingFactory<SettleSummaryDo>() {
        public SettleSummaryDo[] createArray(int size) {
            return (new SettleSummaryDo[size]);
        }

        public SettleSummaryDo createInstance(int type) {
            // Only this type id produces an instance; others return null.
            if (type == 47106) {
                return (new SettleSummaryDo());
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SettleSummaryDo> CREATOR = new Parcelable.Creator<SettleSummaryDo>() {
        public SettleSummaryDo createFromParcel(Parcel in) {
            return (new SettleSummaryDo(in));
        }

        public SettleSummaryDo[] newArray(int size) {
            return (new SettleSummaryDo[size]);
        }

    };
    public String balanceStr;
    public String nextPayDateStr;
    public int productCode;
    public String productName;
    public String settleType;
    public String settleCycleAndWithDrawTypeStr;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads keys until one is zero or less; a key seen twice keeps its last value.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 15802:
                    balanceStr = decoder.readString();
                    break;
                case 40180:
                    nextPayDateStr = decoder.readString();
                    break;
                case 10344:
                    settleType = decoder.readString();
                    break;
                case 22916:
                    productName = decoder.readString();
                    break;
                case 59451:
                    settleCycleAndWithDrawTypeStr = decoder.readString();
                    break;
                // productCode is the one field read with readInt, and every other case here reads
                // a string.
                case 36133:
                    productCode = decoder.readInt();
                    break;
                default:
                    // Unknown keys are skipped, so an unlisted member does not derail reading of
                    // the keys that follow it.
                    decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return (0);
    }

    public void writeToParcel(Parcel out, int flags) {
        // The Parcel layout is string, string, int, string, string, string, and the constructor
        // reads exactly this sequence; moving productCode on one side only would shift every later
        // field.
        out.writeString(balanceStr);
        out.writeString(nextPayDateStr);
        out.writeInt(productCode);
        out.writeString(productName);
        out.writeString(settleType);
        out.writeString(settleCycleAndWithDrawTypeStr);
    }


    public SettleSummaryDo() {
    }

    @SuppressWarnings("unchecked")
    private SettleSummaryDo(Parcel in) {
        balanceStr = in.readString();
        nextPayDateStr = in.readString();
        productCode = in.readInt();
        productName = in.readString();
        settleType = in.readString();
        settleCycleAndWithDrawTypeStr = in.readString();
    }

}
