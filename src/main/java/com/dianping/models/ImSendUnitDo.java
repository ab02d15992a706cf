/*
 * Describes one sendable unit: strings for title, desc, imageUrl, unitName, bizId and extraData,
 * two double prices and two int codes. The unit is converted among the archive format, an Android
 * Parcel, a DPObject and JSON. Reading by archive and by parcel both take an integer member hash
 * and then a value of that member's type, stopping at an end marker. So the order of values in the
 * stream is free, but each hash must keep one type. ImSendGroupDo holds arrays of these units and
 * reaches this class through DECODER, CREATOR and toDPObjectArray.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

import java.io.Serializable;

public class ImSendUnitDo implements Parcelable, ArchiveDecodable, Serializable {
    public static final ArchiveFactory<ImSendUnitDo> DECODER;
    public static final Parcelable.Creator<ImSendUnitDo> CREATOR;
    @SerializedName("extraData")
    public String extraData;
    @SerializedName("bizId")
    public String bizId;
    @SerializedName("desc")
    public String desc;
    /**
     * The two prices are the only double members: marketPrice under hash 27092 and salePrice under
     * 17851.
     */
    @SerializedName("marketPrice")
    public double marketPrice;
    @SerializedName("salePrice")
    public double salePrice;
    @SerializedName("imSendUnitType")
    public int imSendUnitType;
    /**
     * shopType (14389) and imSendUnitType (14948) are the two int members.
     */
    @SerializedName("shopType")
    public int shopType;
    @SerializedName("unitName")
    public String unitName;
    @SerializedName("title")
    public String title;
    @SerializedName("imageUrl")
    public String imageUrl;

    public int describeContents() {
        return 0;
    }

    // Reads members by their hash until the end marker, skipping unknown ones.
    public void decode(final ArchiveDecoder urlfilter) throws ArchiveException {
        while (true) {
            final int i = urlfilter.readMemberHash();
            // A hash of zero or below ends the member list.
            if (i <= 0) {
                break;
            }
            switch (i) {
                default: {
                    // An unknown member has its value skipped whole, so extra members in the data
                    // do not shift later reads.
                    urlfilter.skipAny();
                    continue;
                }
                case 59371: {
                    this.extraData = urlfilter.readString();
                    continue;
                }
                case 40637: {
                    this.bizId = urlfilter.readString();
                    continue;
                }
                case 29329: {
                    this.desc = urlfilter.readString();
                    continue;
                }
                case 27092: {
                    // Each case reads the type its hash was written with; the two prices use
                    // readDouble, while shopType and imSendUnitType use readInt.
                    this.marketPrice = urlfilter.readDouble();
                    continue;
                }
                case 17851: {
                    this.salePrice = urlfilter.readDouble();
                    continue;
                }
                case 14948: {
                    this.imSendUnitType = urlfilter.readInt();
                    continue;
                }
                case 14389: {
                    this.shopType = urlfilter.readInt();
                    continue;
                }
                case 14378: {
                    this.unitName = urlfilter.readString();
                    continue;
                }
                case 14057: {
                    this.title = urlfilter.readString();
                    continue;
                }
                case 5801: {
                    this.imageUrl = urlfilter.readString();
                    continue;
                }
            }
        }
    }

    public ImSendUnitDo() {}

    /**
     * Reads tag and value pairs until -1, each tag choosing the field and its read type. For
     * example, a parcel of 27092, 9.9, 17851, 7.5, -1 gives marketPrice 9.9 and salePrice 7.5,
     * leaves every string null and leaves both ints 0.
     */
    private ImSendUnitDo(final Parcel in) {
        while (true) {
            final int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                default: {
                    continue;
                }
                case 59371: {
                    this.extraData = in.readString();
                    continue;
                }
                case 40637: {
                    this.bizId = in.readString();
                    continue;
                }
                case 29329: {
                    this.desc = in.readString();
                    continue;
                }
                case 27092: {
                    // readDouble here pairs with writeDouble under the same tag in writeToParcel;
                    // the same holds for salePrice under 17851.
                    this.marketPrice = in.readDouble();
                    continue;
                }
                case 17851: {
                    this.salePrice = in.readDouble();
                    continue;
                }
                case 14948: {
                    this.imSendUnitType = in.readInt();
                    continue;
                }
                case 14389: {
                    this.shopType = in.readInt();
                    continue;
                }
                case 14378: {
                    this.unitName = in.readString();
                    continue;
                }
                case 14057: {
                    this.title = in.readString();
                    continue;
                }
                case 5801: {
                    this.imageUrl = in.readString();
                    continue;
                }
            }
        }
    }

    // Each value is preceded by its member hash; -1 marks the end.
    public void writeToParcel(final Parcel parcel, final int n) {
        // All ten fields are written on every call, in an order unlike the reader's switch; this
        // works because each value is found by its tag.
        parcel.writeInt(59371);
        parcel.writeString(this.extraData);
        parcel.writeInt(14378);
        parcel.writeString(this.unitName);
        parcel.writeInt(14389);
        parcel.writeInt(this.shopType);
        parcel.writeInt(14948);
        parcel.writeInt(this.imSendUnitType);
        parcel.writeInt(29329);
        parcel.writeString(this.desc);
        parcel.writeInt(27092);
        parcel.writeDouble(this.marketPrice);
        parcel.writeInt(17851);
        parcel.writeDouble(this.salePrice);
        parcel.writeInt(5801);
        parcel.writeString(this.imageUrl);
        parcel.writeInt(14057);
        parcel.writeString(this.title);
        parcel.writeInt(40637);
        parcel.writeString(this.bizId);
        // The -1 marker is what stops the constructor's reading loop at the end of this unit.
        parcel.writeInt(-1);
    }

    /**
     * A null or empty input returns null, not an empty array; null elements stay null at their
     * index.
     */
    public static DPObject[] toDPObjectArray(final ImSendUnitDo[] array) {
        if (array != null && array.length > 0) {
            final DPObject[] array2 = new DPObject[array.length];
            for (int length = array.length, i = 0; i < length; ++i) {
                if (array[i] != null) {
                    array2[i] = array[i].toDPObject();
                } else {
                    array2[i] = null;
                }
            }
            return array2;
        }
        return null;
    }

    public DPObject toDPObject() {
        // Keys here start with a capital letter, unlike the @SerializedName keys. The prices are
        // stored as doubles and the two codes as ints, keeping each field's own type.
        return new DPObject("ImSendUnitDo").edit().putString("ExtraData", this.extraData).putString("UnitName", this.unitName).putInt("ShopType", this.shopType).putInt("ImSendUnitType", this.imSendUnitType).putString("Desc", this.desc).putDouble("MarketPrice", this.marketPrice).putDouble("SalePrice", this.salePrice).putString("ImageUrl", this.imageUrl).putString("Title", this.title).putString("BizId", this.bizId).generate();
    }

    public String toJson() {
        // Gson writes the lower-case @SerializedName keys, so JSON and DPObject name the same
        // fields differently.
        return new Gson().toJson(this);
    }

    static {
        b.a("fd0215e0718bb452096e063e18aa2f83");
        DECODER = new ArchiveFactory<ImSendUnitDo>() {
            public ImSendUnitDo createInstance(final int n) {
                // Only the value 35560 yields a new empty instance; any other value returns null.
                if (n == 35560) {
                    return new ImSendUnitDo();
                }
                return null;
            }

            // Both array factories here only allocate arrays of length n filled with nulls.
            public ImSendUnitDo[] createArray(final int n) {
                return new ImSendUnitDo[n];
            }
        };
        CREATOR = new Parcelable.Creator<ImSendUnitDo>() {
            public ImSendUnitDo createFromParcel(final Parcel parcel) {
                return new ImSendUnitDo(parcel);
            }

            public ImSendUnitDo[] newArray(final int n) {
                return new ImSendUnitDo[n];
            }
        };
    }
}
