/*
 * Wraps a single array of OverTimeItem and carries it through the archive format, an Android
 * Parcel, a DPObject and JSON. Each path passes the elements to OverTimeItem's own DECODER,
 * CREATOR or toDPObjectArray, so how each element is encoded is decided by that class. Like the
 * other models here, the readers pick the field by an integer member hash, and 62446 is the only
 * hash this class knows.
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

public class ImOverTimeListItem implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<ImOverTimeListItem> DECODER;
    public static final Parcelable.Creator<ImOverTimeListItem> CREATOR;
    @SerializedName("overTimeData")
    public OverTimeItem[] overTimeData;

    public int describeContents() {
        return 0;
    }

    // Reads members by their hash until the end marker, skipping unknown ones.
    public void decode(final ArchiveDecoder urlfilter) throws ArchiveException {
        while (true) {
            final int i = urlfilter.readMemberHash();
            if (i <= 0) {
                break;
            }
            // Any member other than 62446 has its value skipped, so it does not shift the reads
            // that follow.
            if (i != 62446) {
                urlfilter.skipAny();
            } else {
                // readArray builds each element through OverTimeItem.DECODER, so element members
                // are decoded by that class's own hashes.
                this.overTimeData = urlfilter.readArray(OverTimeItem.DECODER);
            }
        }
    }

    public ImOverTimeListItem() {}

    /**
     * Reads tag and value pairs until -1; for tag 62446 the array is rebuilt one element at a time
     * through OverTimeItem.CREATOR.
     */
    private ImOverTimeListItem(final Parcel in) {
        while (true) {
            final int i = in.readInt();
            if (i == -1) {
                break;
            }
            if (i != 62446) {
                continue;
            }
            this.overTimeData = in.createTypedArray(OverTimeItem.CREATOR);
        }
    }

    // Each value is preceded by its member hash; -1 marks the end.
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeInt(62446);
        // writeTypedArray writes the length and then each element through its own writeToParcel,
        // passing on the flags n; createTypedArray in the constructor reads that same layout, and
        // a null array stays null through the round trip.
        parcel.writeTypedArray(this.overTimeData, n);
        parcel.writeInt(-1);
    }

    /**
     * A null or empty input returns null instead of an empty array; null elements keep their index
     * and stay null.
     */
    public static DPObject[] toDPObjectArray(final ImOverTimeListItem[] array) {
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
        // The array is first turned into DPObjects by OverTimeItem.toDPObjectArray and then stored
        // under "overTimeData".
        return new DPObject("ImOverTimeListItem").edit().putArray("overTimeData", OverTimeItem.toDPObjectArray(this.overTimeData)).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    static {
        b.a("91f00dec4f46723b0a679b62e2b03c49");
        DECODER = new ArchiveFactory<ImOverTimeListItem>() {
            public ImOverTimeListItem createInstance(final int n) {
                // Only the value 56645 yields a new empty instance; any other value returns null.
                if (n == 56645) {
                    return new ImOverTimeListItem();
                }
                return null;
            }

            public ImOverTimeListItem[] createArray(final int n) {
                return new ImOverTimeListItem[n];
            }
        };
        CREATOR = new Parcelable.Creator<ImOverTimeListItem>() {
            public ImOverTimeListItem createFromParcel(final Parcel parcel) {
                return new ImOverTimeListItem(parcel);
            }

            public ImOverTimeListItem[] newArray(final int n) {
                return new ImOverTimeListItem[n];
            }
        };
    }
}
