/*
 * Records one marketing solution: ids for the solution and the user group, a numeric status with
 * its display string, a cancel flag kept as an int, a gift type name, a discount amount and a
 * trigger time. The discount amount and trigger time are stored as text. decode fills the fields
 * from an archive stream keyed by member hashes, and writeToParcel with the private constructor
 * copies them across an Android Parcel. DECODER is also what MarketSolutionEffectDetailDo passes
 * to readObject when it decodes its nested solution.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MarketSolutionDo implements Parcelable, Decoding {
    public static final DecodingFactory<MarketSolutionDo> DECODER = new DecoderFactory();
    public static final Creator<MarketSolutionDo> CREATOR = new ParcelCreator();
    public int marketSolutionId;
    /**
     * Is an int rather than a boolean and is copied unchanged on both paths. The code here gives
     * its values no meaning.
     */
    public int canBeCanceled;
    public String statusStr;
    public int status;
    public String giftTypeName;
    public String discountAmount;
    public String userGroupName;
    public int userGroupId;
    public String triggerTime;

    static class DecoderFactory implements DecodingFactory<MarketSolutionDo> {
        DecoderFactory() {
        }

        public MarketSolutionDo[] createArray(int count) {
            return new MarketSolutionDo[count];
        }

        public MarketSolutionDo createInstance(int hash) {
            // Hash 33155 is the only accepted value, and any other hash returns null.
            if (hash == 33155) {
                return new MarketSolutionDo();
            }
            return null;
        }
    }

    static class ParcelCreator implements Creator<MarketSolutionDo> {
        ParcelCreator() {
        }

        public MarketSolutionDo createFromParcel(Parcel parcel) {
            return new MarketSolutionDo(parcel);
        }

        public MarketSolutionDo[] newArray(int size) {
            return new MarketSolutionDo[size];
        }
    }

    static {
        b.a("5338b0414a7886a2b2a45e25908144c9");
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Nine member ids map to the nine fields; for example, 10272 reads status as an int while
     * 50354 reads statusStr as a string. The two status fields are therefore filled independently,
     * and nothing here makes them agree. Unknown ids are skipped, and an id of zero or less
     * returns.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 4694:
                    this.triggerTime = decoder.readString();
                    break;
                case 10272:
                    this.status = decoder.readInt();
                    break;
                case 18871:
                    this.userGroupName = decoder.readString();
                    break;
                case 21038:
                    this.discountAmount = decoder.readString();
                    break;
                case 33043:
                    this.marketSolutionId = decoder.readInt();
                    break;
                case 34663:
                    this.userGroupId = decoder.readInt();
                    break;
                case 50354:
                    this.statusStr = decoder.readString();
                    break;
                case 52893:
                    this.canBeCanceled = decoder.readInt();
                    break;
                case 53642:
                    this.giftTypeName = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Ints and strings are interleaved in declaration order. The constructor must read each
        // with the same type at the same position, since reading a string slot as an int misreads
        // everything after it.
        parcel.writeInt(this.marketSolutionId);
        parcel.writeInt(this.canBeCanceled);
        parcel.writeString(this.statusStr);
        parcel.writeInt(this.status);
        parcel.writeString(this.giftTypeName);
        parcel.writeString(this.discountAmount);
        parcel.writeString(this.userGroupName);
        parcel.writeInt(this.userGroupId);
        parcel.writeString(this.triggerTime);
    }

    public MarketSolutionDo() {}

    /**
     * Mirrors writeToParcel field for field and type for type.
     */
    private MarketSolutionDo(Parcel parcel) {
        this.marketSolutionId = parcel.readInt();
        this.canBeCanceled = parcel.readInt();
        this.statusStr = parcel.readString();
        this.status = parcel.readInt();
        this.giftTypeName = parcel.readString();
        this.discountAmount = parcel.readString();
        this.userGroupName = parcel.readString();
        this.userGroupId = parcel.readInt();
        this.triggerTime = parcel.readString();
    }
}
