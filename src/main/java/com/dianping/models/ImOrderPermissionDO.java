/*
 * Holds a permission result (a redirectUrl string, a tips string and an int status) and converts
 * it among the archive format, an Android Parcel, a DPObject and JSON. The archive and parcel
 * readers both loop over integer member hashes, 33411 for redirectUrl, 21262 for tips and 1343 for
 * status. Each reader picks the field by that hash, so writeToParcel must reuse the same three
 * hashes with the same value types.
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

public class ImOrderPermissionDO implements Parcelable, ArchiveDecodable, Serializable {
    public static final ArchiveFactory<ImOrderPermissionDO> DECODER;
    public static final Parcelable.Creator<ImOrderPermissionDO> CREATOR;
    @SerializedName("redirectUrl")
    public String redirectUrl;
    @SerializedName("tips")
    public String tips;
    @SerializedName("status")
    public int status;

    public int describeContents() {
        return 0;
    }

    // Reads members by their hash until the end marker, skipping unknown ones.
    public void decode(final ArchiveDecoder urlfilter) throws ArchiveException {
        while (true) {
            final int i = urlfilter.readMemberHash();
            // Zero or a negative hash ends the member list.
            if (i <= 0) {
                break;
            }
            // These nested inequality tests act as a switch: a known hash reads its field, and any
            // other hash has its value skipped with skipAny, so unknown members do not upset the
            // reads that follow.
            if (i != 1343) {
                if (i != 21262) {
                    if (i != 33411) {
                        urlfilter.skipAny();
                    } else {
                        this.redirectUrl = urlfilter.readString();
                    }
                } else {
                    this.tips = urlfilter.readString();
                }
            } else {
                // status is the only int member; the other two are read as strings.
                this.status = urlfilter.readInt();
            }
        }
    }

    public ImOrderPermissionDO() {}

    /**
     * Reads tag and value pairs written by writeToParcel until the -1 marker. For example, a
     * parcel holding 1343, 2, -1 gives status 2 and leaves redirectUrl and tips null.
     */
    private ImOrderPermissionDO(final Parcel in) {
        while (true) {
            final int i = in.readInt();
            if (i == -1) {
                break;
            }
            if (i != 1343) {
                if (i != 21262) {
                    if (i != 33411) {
                        continue;
                    }
                    this.redirectUrl = in.readString();
                } else {
                    this.tips = in.readString();
                }
            } else {
                this.status = in.readInt();
            }
        }
    }

    // Each value is preceded by its member hash; -1 marks the end.
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeInt(33411);
        parcel.writeString(this.redirectUrl);
        parcel.writeInt(21262);
        parcel.writeString(this.tips);
        parcel.writeInt(1343);
        // writeInt here pairs with readInt under tag 1343 in the constructor, while both strings
        // pair writeString with readString.
        parcel.writeInt(this.status);
        // This marker is what stops the reading loop in the constructor at the end of this object.
        parcel.writeInt(-1);
    }

    /**
     * A null or empty input returns null rather than an empty array; a null element stays null at
     * the same index in the result.
     */
    public static DPObject[] toDPObjectArray(final ImOrderPermissionDO[] array) {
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
        // Keys match the @SerializedName names, and status is stored as an int, not a string.
        return new DPObject("ImOrderPermissionDO").edit().putString("redirectUrl", this.redirectUrl).putString("tips", this.tips).putInt("status", this.status).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    static {
        b.a("47236170b845c2882c15bafe3c7c6f3d");
        DECODER = new ArchiveFactory<ImOrderPermissionDO>() {
            public ImOrderPermissionDO createInstance(final int n) {
                // Only the value 29 yields a new empty instance; any other value returns null.
                if (n == 29) {
                    return new ImOrderPermissionDO();
                }
                return null;
            }

            // Both array factories here only allocate arrays of length n filled with nulls.
            public ImOrderPermissionDO[] createArray(final int n) {
                return new ImOrderPermissionDO[n];
            }
        };
        CREATOR = new Parcelable.Creator<ImOrderPermissionDO>() {
            public ImOrderPermissionDO createFromParcel(final Parcel parcel) {
                return new ImOrderPermissionDO(parcel);
            }

            public ImOrderPermissionDO[] newArray(final int n) {
                return new ImOrderPermissionDO[n];
            }
        };
    }
}
