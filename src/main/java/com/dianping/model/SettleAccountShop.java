/*
 * Pairs a shop name with an int shop id, read from an archive by decode or passed between
 * components in a Parcel. DECODER returns a new instance only for its one type code, after which
 * decode assigns the two fields by key and skips any other member. writeToParcel writes the name
 * and then the id, and createFromParcel reads them back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SettleAccountShop implements Parcelable, Decoding {
    static {
        b.a("d3a1f6d6f0778e59229009ad17cc165c");
    }

    public static final DecodingFactory<SettleAccountShop> DECODER = new DecodingFactory<SettleAccountShop>() {
        @Override
        public SettleAccountShop[] createArray(int size) {
            return new SettleAccountShop[size];
        }

        @Override
        public SettleAccountShop createInstance(int type) {
            // Any type code other than this one returns null, so callers get no instance for other
            // types.
            if (type == 53417) {
                return new SettleAccountShop();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SettleAccountShop> CREATOR = new Parcelable.Creator<SettleAccountShop>() {
        @Override
        public SettleAccountShop createFromParcel(Parcel source) {
            SettleAccountShop object = new SettleAccountShop();
            object.settleShopName = source.readString();
            object.settleShopId = source.readInt();
            return object;
        }

        @Override
        public SettleAccountShop[] newArray(int size) {
            return new SettleAccountShop[size];
        }

    };

    public String settleShopName;

    public int settleShopId;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            // A key of zero or less stops the loop. For example, the keys 35196 then 0 set only
            // settleShopId and leave settleShopName null.
            if (key <= 0)
                break;
            switch (key) {
                case 57556:
                    settleShopName = decoder.readString();
                    break;
                case 35196:
                    settleShopId = decoder.readInt();
                    break;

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
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay name then id to match createFromParcel.
        dest.writeString(settleShopName);
        dest.writeInt(settleShopId);

    }



}
