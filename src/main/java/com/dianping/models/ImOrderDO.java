/*
 * Holds one order record (eight strings plus a long messageId) and converts it among four forms:
 * the archive format through decode, an Android Parcel through writeToParcel and the private
 * Parcel constructor, a DPObject through toDPObject, and JSON through Gson. Both binary readers
 * look up each value by an integer member hash written just before it, not by its position. The
 * writer and both readers must therefore use the same hash and the same value type for each field.
 * Other code reaches these readers through the static DECODER and CREATOR.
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

/**
 * Also Serializable, so the same instance fields travel through Java serialization; the static
 * DECODER and CREATOR are left out of both that form and the Gson output because they are static.
 */
public class ImOrderDO implements Parcelable, ArchiveDecodable, Serializable {
    /**
     * Set once in the static block; its createInstance builds an empty object only for one type
     * hash, after which decode fills it.
     */
    public static final ArchiveFactory<ImOrderDO> DECODER;
    public static final Parcelable.Creator<ImOrderDO> CREATOR;
    @SerializedName("amount")
    public String amount;
    @SerializedName("shopName")
    public String shopName;
    @SerializedName("messageId")
    public long messageId;
    @SerializedName("orderStatus")
    public String orderStatus;
    @SerializedName("orderDesc")
    public String orderDesc;
    @SerializedName("phone")
    public String phone;
    @SerializedName("shopId")
    public String shopId;
    @SerializedName("branchName")
    public String branchName;
    @SerializedName("userName")
    public String userName;

    /**
     * Returns 0 because the parcel holds only strings and a long, with no file descriptors or
     * other special objects.
     */
    public int describeContents() {
        return 0;
    }

    // Reads members by their hash until the end marker, skipping unknown ones.
    public void decode(final ArchiveDecoder urlfilter) throws ArchiveException {
        while (true) {
            final int i = urlfilter.readMemberHash();
            // A hash of zero or below ends the member list, so every real member tag is positive.
            if (i <= 0) {
                break;
            }
            switch (i) {
                default: {
                    // An unknown member has its value skipped whole, so data carrying extra
                    // members still decodes and the known fields are still filled.
                    urlfilter.skipAny();
                    continue;
                }
                case 64482: {
                    this.amount = urlfilter.readString();
                    continue;
                }
                case 46537: {
                    this.shopName = urlfilter.readString();
                    continue;
                }
                case 35241: {
                    // messageId is the only member read with readLong; each of the other eight
                    // cases reads a string.
                    this.messageId = urlfilter.readLong();
                    continue;
                }
                case 19038: {
                    this.orderDesc = urlfilter.readString();
                    continue;
                }
                case 15157: {
                    this.phone = urlfilter.readString();
                    continue;
                }
                case 29129: {
                    this.orderStatus = urlfilter.readString();
                    continue;
                }
                case 13467: {
                    this.shopId = urlfilter.readString();
                    continue;
                }
                case 9193: {
                    this.branchName = urlfilter.readString();
                    continue;
                }
                case 3308: {
                    this.userName = urlfilter.readString();
                    continue;
                }
            }
        }
    }

    public ImOrderDO() {}

    /**
     * Rebuilds an object from what writeToParcel wrote, reading a tag and then a value of that
     * tag's type until the -1 marker. Because each tag picks its field, the write order need not
     * match this switch. For example, a parcel holding 15157, "555", -1 gives phone "555", leaves
     * the other strings null and leaves messageId 0.
     */
    private ImOrderDO(final Parcel in) {
        while (true) {
            final int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                default: {
                    continue;
                }
                case 64482: {
                    this.amount = in.readString();
                    continue;
                }
                case 46537: {
                    this.shopName = in.readString();
                    continue;
                }
                case 35241: {
                    // readLong here pairs with writeLong under tag 35241 in writeToParcel; each
                    // other tag pairs writeString with readString.
                    this.messageId = in.readLong();
                    continue;
                }
                case 19038: {
                    this.orderDesc = in.readString();
                    continue;
                }
                case 15157: {
                    this.phone = in.readString();
                    continue;
                }
                case 29129: {
                    this.orderStatus = in.readString();
                    continue;
                }
                case 13467: {
                    this.shopId = in.readString();
                    continue;
                }
                case 9193: {
                    this.branchName = in.readString();
                    continue;
                }
                case 3308: {
                    this.userName = in.readString();
                    continue;
                }
            }
        }
    }

    // Each value is preceded by its member hash; -1 marks the end.
    public void writeToParcel(final Parcel parcel, final int n) {
        // All nine fields are written on every call, null strings included, and Parcel keeps a
        // null string null through writeString and readString.
        parcel.writeInt(15157);
        parcel.writeString(this.phone);
        parcel.writeInt(9193);
        parcel.writeString(this.branchName);
        parcel.writeInt(46537);
        parcel.writeString(this.shopName);
        parcel.writeInt(13467);
        parcel.writeString(this.shopId);
        parcel.writeInt(35241);
        parcel.writeLong(this.messageId);
        parcel.writeInt(19038);
        parcel.writeString(this.orderDesc);
        parcel.writeInt(29129);
        parcel.writeString(this.orderStatus);
        parcel.writeInt(64482);
        parcel.writeString(this.amount);
        parcel.writeInt(3308);
        parcel.writeString(this.userName);
        // The -1 sentinel is what ends the loop in the private constructor; without it the reader
        // would carry on past this object's data.
        parcel.writeInt(-1);
    }

    /**
     * Returns null, not an empty array, for a null or zero-length input. Otherwise the result has
     * the same length and keeps null entries at their index, so {a, null} becomes {a.toDPObject(),
     * null}.
     */
    public static DPObject[] toDPObjectArray(final ImOrderDO[] array) {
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
        // Puts each field under the same lower-case key as its @SerializedName, with messageId as
        // a long, then generate() returns the finished DPObject of type "ImOrderDO".
        return new DPObject("ImOrderDO").edit().putString("phone", this.phone).putString("branchName", this.branchName).putString("shopName", this.shopName).putString("shopId", this.shopId).putLong("messageId", this.messageId).putString("orderDesc", this.orderDesc).putString("orderStatus", this.orderStatus).putString("amount", this.amount).putString("userName", this.userName).generate();
    }

    public String toJson() {
        // Gson writes the instance fields under their @SerializedName keys; a new Gson is built on
        // each call.
        return new Gson().toJson(this);
    }

    static {
        b.a("51ea9257865c731d4c852dd47776aea8");
        DECODER = new ArchiveFactory<ImOrderDO>() {
            // Only the value 54236 yields a new empty instance; any other value returns null.
            public ImOrderDO createInstance(final int n) {
                if (n == 54236) {
                    return new ImOrderDO();
                }
                return null;
            }

            // createArray and newArray below only allocate arrays of length n whose entries are
            // all null.
            public ImOrderDO[] createArray(final int n) {
                return new ImOrderDO[n];
            }
        };
        CREATOR = new Parcelable.Creator<ImOrderDO>() {
            public ImOrderDO createFromParcel(final Parcel parcel) {
                return new ImOrderDO(parcel);
            }

            public ImOrderDO[] newArray(final int n) {
                return new ImOrderDO[n];
            }
        };
    }
}
