/*
 * Holds the display data of one gift: five strings (title, type name, discount amount, effective
 * time, use limit) and two ints (type and id). decode reads members in whatever order the archive
 * sends them, dispatching on the member hash. The Parcel format is fixed: five strings starting
 * with discountAmount, then giftType and giftId. GiftListDo uses this class's DECODER and CREATOR
 * for each element of its list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class GiftDisplayDo implements Parcelable, Decoding {

    static {
        b.a("d6244b78c8a2bd3441477749d4ef2b5d");
    }

    public static final DecodingFactory<GiftDisplayDo> DECODER = new DecodingFactory<GiftDisplayDo>() {
        public GiftDisplayDo[] createArray(int size) {
            return new GiftDisplayDo[size];
        }

        public GiftDisplayDo createInstance(int type) {
            if (type == 60851) {
                return new GiftDisplayDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<GiftDisplayDo> CREATOR = new Parcelable.Creator<GiftDisplayDo>() {
        public GiftDisplayDo createFromParcel(Parcel in) {
            return new GiftDisplayDo(in);
        }

        public GiftDisplayDo[] newArray(int size) {
            return new GiftDisplayDo[size];
        }
    };
    /**
     * Strings default to null and ints to 0 when their members are missing from the archive.
     */
    public String effectiveTime;
    public String useLimit;
    public String giftTitle;
    public String giftTypeName;
    public String discountAmount;
    public int giftType;
    public int giftId;

    public GiftDisplayDo() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The ints come after all five strings. This constructor must follow writeToParcel exactly;
     * for example, reading giftId before giftType would swap the two values.
     */
    private GiftDisplayDo(Parcel parcel) {
        this.discountAmount = parcel.readString();
        this.effectiveTime = parcel.readString();
        this.useLimit = parcel.readString();
        this.giftTitle = parcel.readString();
        this.giftTypeName = parcel.readString();
        this.giftType = parcel.readInt();
        this.giftId = parcel.readInt();
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int address = unarchiver.readMemberHash16();
            if (address <= 0) {
                return;
            }
            // The order of cases does not matter because each hash is distinct. Adding a field
            // means adding a case here, plus a matching write and read at the same position in
            // both Parcel methods.
            switch(address) {
                case 3269:
                    this.effectiveTime = unarchiver.readString();
                    break;
                case 21038:
                    this.discountAmount = unarchiver.readString();
                    break;
                case 36560:
                    this.giftType = unarchiver.readInt();
                    break;
                case 42878:
                    this.useLimit = unarchiver.readString();
                    break;
                case 44436:
                    this.giftId = unarchiver.readInt();
                    break;
                case 48701:
                    this.giftTitle = unarchiver.readString();
                    break;
                case 53642:
                    this.giftTypeName = unarchiver.readString();
                    break;
                // Unknown members are skipped so their payload is consumed before the next hash is
                // read.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.discountAmount);
        parcel.writeString(this.effectiveTime);
        parcel.writeString(this.useLimit);
        parcel.writeString(this.giftTitle);
        parcel.writeString(this.giftTypeName);
        // These two int writes must stay after the strings and in this order to match the reads in
        // the constructor.
        parcel.writeInt(this.giftType);
        parcel.writeInt(this.giftId);
    }
}
