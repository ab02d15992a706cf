/*
 * Holds four int fields (two online counts, a scan quantity and shopId) and three string fields
 * (two amounts and shopName). decode sets each field from an Unarchiver stream by 16-bit member
 * hash, and it leaves the amounts as strings without parsing them. writeToParcel and the private
 * Parcel constructor copy all seven fields in one fixed order. DECODER creates instances only for
 * type code 55244.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopSaleDo implements Parcelable, Decoding {

    static {
        b.a("de8dd865979980310e41a290bcd78093");
    }

    /**
     * createInstance returns a new ShopSaleDo only for type code 55244, and null otherwise.
     */
    public static final DecodingFactory<ShopSaleDo> DECODER = new DecodingFactory<ShopSaleDo>() {
        @Override
        public ShopSaleDo[] createArray(int size) {
            return new ShopSaleDo[size];
        }

        @Override
        public ShopSaleDo createInstance(int type) {
            if (type == 55244) {
                return new ShopSaleDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ShopSaleDo> CREATOR = new Parcelable.Creator<ShopSaleDo>() {
        @Override
        public ShopSaleDo createFromParcel(Parcel in) {
            return new ShopSaleDo(in);
        }

        @Override
        public ShopSaleDo[] newArray(int size) {
            return new ShopSaleDo[size];
        }
    };


    public int onlineSanHuiCount;
    public int onlineDealGroupCount;
    public int totalScanQuantity;
    public String totalConsumeAmount;
    public String consumeAmount;
    public String shopName;
    public int shopId;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // The loop ends at a key of zero or below; int fields whose keys are absent stay 0 and
        // string fields stay null.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            } else if (index == 7089) {
                // The amounts are stored exactly as read from the stream; this class does no
                // numeric conversion.
                totalConsumeAmount = decoder.readString();
            } else if (index == 10796) {
                totalScanQuantity = decoder.readInt();
            } else if (index == 11651) {
                shopName = decoder.readString();
            } else if (index == 21252) {
                onlineSanHuiCount = decoder.readInt();
            } else if (index == 24086) {
                onlineDealGroupCount = decoder.readInt();
            } else if (index == 31070) {
                shopId = decoder.readInt();
            } else if (index == 45307) {
                consumeAmount = decoder.readString();
            } else {
                // Values under unrecognised keys are consumed so the stream stays aligned for the
                // next key.
                decoder.skipAnyObject();
            }
        }
    }

    /**
     * The Parcel order (three ints, three strings, then shopId as an int) differs from the key
     * order in decode and must match writeToParcel exactly; a swap would read string data as ints.
     */
    private ShopSaleDo(Parcel in) {
        onlineSanHuiCount = in.readInt();
        onlineDealGroupCount = in.readInt();
        totalScanQuantity = in.readInt();
        totalConsumeAmount = in.readString();
        consumeAmount = in.readString();
        shopName = in.readString();
        shopId = in.readInt();
    }

    public ShopSaleDo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each writeInt and writeString here pairs with the read in the same position in the
        // constructor above.
        out.writeInt(onlineSanHuiCount);
        out.writeInt(onlineDealGroupCount);
        out.writeInt(totalScanQuantity);
        out.writeString(totalConsumeAmount);
        out.writeString(consumeAmount);
        out.writeString(shopName);
        out.writeInt(shopId);
    }
}
