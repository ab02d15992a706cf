/*
 * Holds one shop row in a consumption listing: shop name and id, total and yesterday consumption
 * as strings, and two int fields, onlineTuan and onlineHui. decode fills them from an Unarchiver
 * by integer key. writeToParcel and the private constructor carry all six fields through a Parcel
 * in one fixed order. DECODER chooses its type with a one-case switch, which behaves like the
 * single equality test used in the other classes here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeShopItemDo implements Parcelable, Decoding {
    static {
        b.a("0e52efa730eebbfd196cb515164618e8");
    }

    public static final DecodingFactory<ConsumeShopItemDo> DECODER = new DecodingFactory<ConsumeShopItemDo>() {
        @Override
        public ConsumeShopItemDo[] createArray(int size) {
            return new ConsumeShopItemDo[size];
        }

        @Override
        public ConsumeShopItemDo createInstance(int type) {
            // Type 43242 builds an instance; every other value falls out of the switch and returns
            // null.
            switch (type) {
                case 43242:
                    return new ConsumeShopItemDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ConsumeShopItemDo> CREATOR = new Parcelable.Creator<ConsumeShopItemDo>() {
        @Override
        public ConsumeShopItemDo createFromParcel(Parcel p) {
            return new ConsumeShopItemDo(p);
        }

        @Override
        public ConsumeShopItemDo[] newArray(int size) {
            return new ConsumeShopItemDo[size];
        }
    };
    public String totalConsume;
    public String yesterdayConsume;
    public int onlineTuan;
    public int onlineHui;
    public String shopName;
    public String shopId;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Reads keys until one is zero or negative. Keys 64431 and 25611 are the same ones
        // ConsumeProjectItemDo uses for totalConsume and yesterdayConsume. Unrecognised keys are
        // skipped so the next key is read from the right position.
        while (true) {
            int seq = in.readMemberHash16();
            if (seq <= 0) {
                break;
            }
            switch (seq) {
                default:
                    in.skipAnyObject();
                    break;
                case 31070:
                    shopId = in.readString();
                    break;
                case 32106:
                    onlineTuan = in.readInt();
                    break;
                case 61411:
                    onlineHui = in.readInt();
                    break;
                case 64431:
                    totalConsume = in.readString();
                    break;
                case 25611:
                    yesterdayConsume = in.readString();
                    break;
                case 11651:
                    shopName = in.readString();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is totalConsume, yesterdayConsume, onlineTuan, onlineHui, shopName, shopId; the
        // constructor must read in this exact sequence.
        dest.writeString(totalConsume);
        dest.writeString(yesterdayConsume);
        dest.writeInt(onlineTuan);
        dest.writeInt(onlineHui);
        dest.writeString(shopName);
        dest.writeString(shopId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every field at its default so decode can fill it; DECODER's createInstance calls this
     * constructor.
     */
    public ConsumeShopItemDo() {

    }

    /**
     * Reads in writeToParcel's order, so a field added to one method must go at the same position
     * in the other.
     */
    private ConsumeShopItemDo(Parcel p) {
        totalConsume = p.readString();
        yesterdayConsume = p.readString();
        onlineTuan = p.readInt();
        onlineHui = p.readInt();
        shopName = p.readString();
        shopId = p.readString();
    }
}
