/*
 * Describes one settlement entry: voucher, trade type and shop ids as ints, plus the shop name and
 * two amounts kept as strings. decode fills it member by member from the archive stream.
 * writeToParcel and the private constructor move all six fields through a Parcel in a fixed order
 * that does not depend on the decode order. The amounts stay strings, so no numeric conversion or
 * rounding happens here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BookSettleDo implements Parcelable, Decoding {
    public static final DecodingFactory<BookSettleDo> DECODER = new DecodingFactory<BookSettleDo>() {
        @Override
        public BookSettleDo[] createArray(int size) {
            return new BookSettleDo[size];
        }

        @Override
        public BookSettleDo createInstance(int type) {
            // Only type id 9625 yields an instance; other ids return null.
            if (type == 9625) {
                return new BookSettleDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<BookSettleDo> CREATOR = new Parcelable.Creator<BookSettleDo>() {
        @Override
        public BookSettleDo createFromParcel(Parcel p) {
            return new BookSettleDo(p);
        }

        @Override
        public BookSettleDo[] newArray(int size) {
            return new BookSettleDo[size];
        }
    };
    public int voucherId;
    public int tradeType;
    public int shopId;
    public String settleAmountStr;
    public String userPayAmountStr;
    public String shopName;

    static {
        b.a("58a8dfbbc18c1f9b6ee993a24fc2cba5");
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Ends at a hash of zero or less; missing members leave the ints at 0 and the strings
            // at null.
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                return;
            }
            switch (index) {
                // The case order here differs from the Parcel order below; only the hash decides
                // which field is set.
                case 0xB2C5:
                    userPayAmountStr = decoder.readString();
                    break;

                case 0x71f8:
                    voucherId = decoder.readInt();
                    break;

                case 0x66CC:
                    tradeType = decoder.readInt();
                    break;

                case 0x795E:
                    shopId = decoder.readInt();
                    break;

                case 0x2D83:
                    shopName = decoder.readString();
                    break;

                case 0x9c78:
                    settleAmountStr = decoder.readString();
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is three ints, then settleAmountStr, userPayAmountStr and shopName, and the
        // constructor must read the same sequence. Because the two amount strings sit next to each
        // other, swapping them on only one side would pass silently.
        out.writeInt(voucherId);
        out.writeInt(tradeType);
        out.writeInt(shopId);
        out.writeString(settleAmountStr);
        out.writeString(userPayAmountStr);
        out.writeString(shopName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BookSettleDo() {
    }

    private BookSettleDo(Parcel in) {
        // Mirrors writeToParcel field for field.
        voucherId = in.readInt();
        tradeType = in.readInt();
        shopId = in.readInt();
        settleAmountStr = in.readString();
        userPayAmountStr = in.readString();
        shopName = in.readString();
    }
}
