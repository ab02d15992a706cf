/*
 * Holds a bound shop's name and numeric id. decode fills them from a tagged archive stream.
 * writeToParcel and the private constructor copy them through an Android Parcel, name first and id
 * second.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class BindShopInfoDo implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<BindShopInfoDo> DECODER;
    public static final Creator<BindShopInfoDo> CREATOR;
    public String shopName;
    public int shopId;

    public BindShopInfoDo() {

    }

    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Loops until nextTag returns zero or less. Tag 11651 sets shopName, 31070 sets shopId,
        // and other tags go to skipAny. A stream holding only 11651 therefore leaves shopId at 0.
        while (true) {
            int tag = reader.nextTag();
            if (tag <= 0) {
                return;
            } else if (tag != 11651) {
                if (tag != 31070) {
                    reader.skipAny();
                } else {
                    this.shopId = reader.readInt();
                }
            } else {
                this.shopName = reader.readString();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match the constructor below, a string then an int. Swapping one side
        // would misread both fields.
        parcel.writeString(this.shopName);
        parcel.writeInt(this.shopId);
    }

    private BindShopInfoDo(Parcel parcel) {
        this.shopName = parcel.readString();
        this.shopId = parcel.readInt();
    }

    static {
        PaladinResources.register("10095bf83a98922e07c68fa34bb4e525");
        DECODER = new ArchiveFactory<BindShopInfoDo>() {
            public BindShopInfoDo[] createArray(int n) {
                return new BindShopInfoDo[n];
            }

            public BindShopInfoDo createInstance(int n) {
                // Only id 15603 yields a new object, and any other id gives null.
                return n == 15603 ? new BindShopInfoDo() : null;
            }
        };

        CREATOR = new Creator<BindShopInfoDo>() {
            public BindShopInfoDo createFromParcel(Parcel parcel) {
                return new BindShopInfoDo(parcel);
            }

            public BindShopInfoDo[] newArray(int n) {
                return new BindShopInfoDo[n];
            }
        };
    }
}
