/*
 * Holds one deal group's revenue figures (sales and consumption counts, an amount string, a date
 * string and a type int) and moves them between two formats. DECODER creates an instance for type
 * code 784, and decode then fills the public fields from an Unarchiver stream. writeToParcel and
 * the private Parcel constructor carry the same six fields through an Android Parcel, and CREATOR
 * calls that constructor. Both paths only assign fields, so a member that is absent from the input
 * keeps its Java default: 0 for ints and null for strings.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupRevenueDo implements Parcelable, Decoding {
    static {
        b.a("4a516a776e1066c9887e0982a17068ff");
    }

    public static final DecodingFactory<DealGroupRevenueDo> DECODER = new DecodingFactory<DealGroupRevenueDo>() {
        @Override
        public DealGroupRevenueDo[] createArray(int size) {
            return new DealGroupRevenueDo[size];
        }

        @Override
        public DealGroupRevenueDo createInstance(int type) {
            // Any other type code yields null rather than an instance, so a caller passing a
            // different code gets no object from this factory.
            if (type == 784) {
                return new DealGroupRevenueDo();
            }
            return null;
        }
    };

    public int salesCount;
    public int consumeCount;
    public String consumeAmount;
    public String date;
    public int dealGroupId;
    public int type;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads key/value pairs until readMemberHash16 returns zero or a negative value. A key
        // that appears twice overwrites the field with the later value. Example: keys 945, 25582,
        // then 0 set consumeCount and date and return, leaving the other four fields untouched.
        while (true) {
            int readMember = decoder.readMemberHash16();
            if (readMember <= 0) {
                return;
            }
            switch (readMember) {
                case 28306:
                    dealGroupId = decoder.readInt();
                    break;
                case 882:
                    type = decoder.readInt();
                    break;
                case 24624:
                    salesCount = decoder.readInt();
                    break;
                case 945:
                    consumeCount = decoder.readInt();
                    break;
                case 45307:
                    consumeAmount = decoder.readString();
                    break;
                case 25582:
                    date = decoder.readString();
                    break;
                // A key not matched above goes to skipAnyObject instead of raising an error, and
                // the loop continues with the next key.
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcel data is positional, so this order (consumeAmount, type, dealGroupId, salesCount,
        // consumeCount, date) must match the reads in the private constructor exactly, or values
        // land in the wrong fields. It need not follow decode's key order.
        parcel.writeString(consumeAmount);
        parcel.writeInt(type);
        parcel.writeInt(dealGroupId);
        parcel.writeInt(salesCount);
        parcel.writeInt(consumeCount);
        parcel.writeString(date);
    }

    public static final Parcelable.Creator<DealGroupRevenueDo> CREATOR = new Parcelable.Creator<DealGroupRevenueDo>() {

        @Override
        public DealGroupRevenueDo createFromParcel(Parcel parcel) {
            return new DealGroupRevenueDo(parcel);
        }

        @Override
        public DealGroupRevenueDo[] newArray(int size) {
            return new DealGroupRevenueDo[size];
        }
    };

    public DealGroupRevenueDo() {
    }

    private DealGroupRevenueDo(Parcel parcel) {
        consumeAmount = parcel.readString();
        type = parcel.readInt();
        dealGroupId = parcel.readInt();
        salesCount = parcel.readInt();
        consumeCount = parcel.readInt();
        date = parcel.readString();
    }
}
