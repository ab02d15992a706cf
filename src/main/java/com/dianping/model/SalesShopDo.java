/*
 * Holds one shop entry (branch, city and shop names plus city and shop ids) that decode can fill
 * from an archive stream or that can be passed between Android components as a Parcel. DECODER
 * builds empty instances for its one type code, and decode then fills their fields by member key.
 * CREATOR and writeToParcel mirror each other field by field. The parcel side is positional, so
 * the read order in createFromParcel must match the write order in writeToParcel exactly.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SalesShopDo implements Parcelable, Decoding {
    static {
        b.a("fd61f27075e8dfc96c0c4f101b34b4f7");
    }

    public static final DecodingFactory<SalesShopDo> DECODER = new DecodingFactory<SalesShopDo>() {
        @Override
        public SalesShopDo[] createArray(int size) {
            return new SalesShopDo[size];
        }

        @Override
        public SalesShopDo createInstance(int type) {
            // Any other type code yields null, so a caller asking for a different type gets no
            // instance.
            if (type == 22406) {
                return new SalesShopDo();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SalesShopDo> CREATOR = new Parcelable.Creator<SalesShopDo>() {
        @Override
        public SalesShopDo createFromParcel(Parcel source) {
            SalesShopDo object = new SalesShopDo();
            // Reads follow the exact order of writeToParcel (string, string, int, string, int),
            // and swapping any two shifts every later field.
            object.branchName = source.readString();
            object.cityName = source.readString();
            object.cityId = source.readInt();
            object.shopName = source.readString();
            object.shopId = source.readInt();
            return object;
        }

        @Override
        public SalesShopDo[] newArray(int size) {
            return new SalesShopDo[size];
        }

    };

    public String branchName;

    public String cityName;

    public int cityId;

    public String shopName;

    public int shopId;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Keys may arrive in any order, members that are absent keep their defaults (null or 0),
        // and a repeated key overwrites the earlier value. For example, the key stream 34843, then
        // an unrecognized key, then 0 sets branchName, skips one value and stops.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 34843:
                    branchName = decoder.readString();
                    break;
                case 37291:
                    cityName = decoder.readString();
                    break;
                case 38996:
                    cityId = decoder.readInt();
                    break;
                case 11651:
                    shopName = decoder.readString();
                    break;
                case 31070:
                    shopId = decoder.readInt();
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
        dest.writeString(branchName);
        dest.writeString(cityName);
        dest.writeInt(cityId);
        dest.writeString(shopName);
        dest.writeInt(shopId);

    }



}
