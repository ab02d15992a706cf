/*
 * Gathers the details of one coupon: ids, status, a shop id list, time ranges, and price, rate and
 * count figures kept as strings, plus a table of per-shop CouponData rows. decode fills the fields
 * from keyed archive members and reads the nested rows through CouponData.DECODER. writeToParcel
 * and the private constructor move all twenty fields through a Parcel in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CouponDetailData implements Parcelable, Decoding {

    static {
        b.a("90267f0d9025853e485c1d881026e578");
    }

    public static final DecodingFactory<CouponDetailData> DECODER = new DecodingFactory<CouponDetailData>() {

        @Override
        public CouponDetailData[] createArray(int size) {
            return new CouponDetailData[size];
        }

        @Override
        public CouponDetailData createInstance(int type) {
            // Only this type code builds an instance; any other code returns null.
            if (type == 28880) {
                return new CouponDetailData();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<CouponDetailData> CREATOR = new Parcelable.Creator<CouponDetailData>() {

        @Override
        public CouponDetailData createFromParcel(Parcel in) {
            return new CouponDetailData(in);
        }

        @Override
        public CouponDetailData[] newArray(int size) {
            return new CouponDetailData[size];
        }
    };

    public int[] shopIds;
    public int status;
    public int couponId;
    public int promoId;
    public CouponData[] tableData;
    public String avgUseRate;
    public String day;
    public String useRate;
    public String verifyCount;
    public String receiveCount;
    public String reduceStock;
    public String invalidTime;
    public String effectTime;
    public String exceptTime;
    public String useLimit;
    /**
     * shopSize is set only from its own key and is not computed from shopIds. A stream with three
     * ids and no size key leaves it at 0.
     */
    public int shopSize;
    public String reduceEndTime;
    public String reduceStartTime;
    public String retailPrice;
    public String reduceAmt;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        do {
            int seq = decoder.readMemberHash16();
            if (seq <= 0) {
                // A key of zero or below ends decoding. Fields never sent keep null or 0.
                return;
            }
            // The order of cases differs from field and parcel order; only the key decides which
            // field is set.
            switch(seq) {

                case 10272:
                    status = decoder.readInt();
                    break;

                case 45487:
                    // The int array is taken as sent, and a repeated key replaces it.
                    shopIds = decoder.readIntArray();
                    break;

                case 51058:
                    shopSize = decoder.readInt();
                    break;

                case 14790:
                    couponId = decoder.readInt();
                    break;

                case 12960:
                    promoId = decoder.readInt();
                    break;

                case 44291:
                    retailPrice = decoder.readString();
                    break;

                case 61004:
                    reduceEndTime = decoder.readString();
                    break;

                case 40307:
                    reduceStartTime = decoder.readString();
                    break;

                case 39576:
                    reduceAmt = decoder.readString();
                    break;

                case 10396:
                    // Each nested row is decoded by CouponData, which in turn decodes its own
                    // ShanDetailData array.
                    tableData = decoder.readArray(CouponData.DECODER);
                    break;

                case 30683:
                    avgUseRate = decoder.readString();
                    break;

                case 2941:
                    day = decoder.readString();
                    break;

                case 22658:
                    useRate = decoder.readString();
                    break;

                case 3658:
                    verifyCount = decoder.readString();
                    break;

                case 16972:
                    receiveCount = decoder.readString();
                    break;

                case 46138:
                    reduceStock = decoder.readString();
                    break;

                case 42973:
                    invalidTime = decoder.readString();
                    break;

                case 61705:
                    effectTime = decoder.readString();
                    break;

                case 23508:
                    exceptTime = decoder.readString();
                    break;

                case 42878:
                    useLimit = decoder.readString();
                    break;

                default:
                    // Keys not listed above are skipped, so unknown members do not break decoding.
                    decoder.skipAnyObject();
            }

        } while (true);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel order follows field declaration order. A new field must be added at the same
        // position here and in the constructor.
        out.writeIntArray(shopIds);
        out.writeInt(status);
        out.writeInt(couponId);
        out.writeInt(promoId);
        // A null table is written as a marker and comes back as null from createTypedArray.
        out.writeTypedArray(tableData, flags);
        out.writeString(avgUseRate);
        out.writeString(day);
        out.writeString(useRate);
        out.writeString(verifyCount);
        out.writeString(receiveCount);
        out.writeString(reduceStock);
        out.writeString(invalidTime);
        out.writeString(effectTime);
        out.writeString(exceptTime);
        out.writeString(useLimit);
        out.writeInt(shopSize);
        out.writeString(reduceEndTime);
        out.writeString(reduceStartTime);
        out.writeString(retailPrice);
        out.writeString(reduceAmt);
    }

    private CouponDetailData(Parcel in) {
        // createIntArray gives back null when writeIntArray was given null, so a missing shopIds
        // stays missing.
        shopIds = in.createIntArray();
        status = in.readInt();
        couponId = in.readInt();
        promoId = in.readInt();
        tableData = in.createTypedArray(CouponData.CREATOR);
        avgUseRate = in.readString();
        day = in.readString();
        useRate = in.readString();
        verifyCount = in.readString();
        receiveCount = in.readString();
        reduceStock = in.readString();
        invalidTime = in.readString();
        effectTime = in.readString();
        exceptTime = in.readString();
        useLimit = in.readString();
        // shopSize is read after useLimit, matching its place in writeToParcel.
        shopSize = in.readInt();
        reduceEndTime = in.readString();
        reduceStartTime = in.readString();
        retailPrice = in.readString();
        reduceAmt = in.readString();
    }

    public CouponDetailData() {}

    @Override
    public int describeContents() {
        return 0;
    }

}
