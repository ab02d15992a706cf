/*
 * Describes a group of sendable units: display strings (icon, desc, unitName), three js-named
 * strings, a string array picassoDatas, an int imSendUnitType and a nested array of ImSendUnitDo.
 * The group is converted among the archive format, an Android Parcel, a DPObject and JSON. At each
 * step the nested units are handed to ImSendUnitDo's DECODER, CREATOR or toDPObjectArray. Both
 * binary readers choose the field by an integer member hash, so the writer and readers must agree
 * on each hash and its type. Hashes 29329, 14948 and 14378 are the same ones ImSendUnitDo uses for
 * its desc, imSendUnitType and unitName.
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

public class ImSendGroupDo implements Parcelable, ArchiveDecodable, Serializable {
    public static final ArchiveFactory<ImSendGroupDo> DECODER;
    public static final Parcelable.Creator<ImSendGroupDo> CREATOR;
    @SerializedName("picassoDatas")
    public String[] picassoDatas;
    @SerializedName("imSendUnits")
    public ImSendUnitDo[] imSendUnits;
    @SerializedName("icon")
    public String icon;
    @SerializedName("jsName")
    public String jsName;
    @SerializedName("jsListName")
    public String jsListName;
    @SerializedName("desc")
    public String desc;
    @SerializedName("imSendUnitType")
    public int imSendUnitType;
    @SerializedName("unitName")
    public String unitName;
    @SerializedName("jsVcName")
    public String jsVcName;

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
                    // An unknown member hash has its value skipped, so data with extra members
                    // still decodes.
                    urlfilter.skipAny();
                    continue;
                }
                case 55550: {
                    // picassoDatas is read as one whole string array, not as a single string.
                    this.picassoDatas = urlfilter.readStringArray();
                    continue;
                }
                case 48917: {
                    // Each nested element is decoded through ImSendUnitDo.DECODER, which runs that
                    // class's own decode on it.
                    this.imSendUnits = urlfilter.readArray(ImSendUnitDo.DECODER);
                    continue;
                }
                case 45243: {
                    this.icon = urlfilter.readString();
                    continue;
                }
                case 40788: {
                    this.jsName = urlfilter.readString();
                    continue;
                }
                case 39127: {
                    this.jsListName = urlfilter.readString();
                    continue;
                }
                case 29329: {
                    this.desc = urlfilter.readString();
                    continue;
                }
                case 14948: {
                    // imSendUnitType is the only int member; every other member is a string or an
                    // array.
                    this.imSendUnitType = urlfilter.readInt();
                    continue;
                }
                case 14378: {
                    this.unitName = urlfilter.readString();
                    continue;
                }
                case 893: {
                    this.jsVcName = urlfilter.readString();
                    continue;
                }
            }
        }
    }

    public ImSendGroupDo() {}

    /**
     * Reads tag and value pairs until -1, and each tag chooses both the field and how its value is
     * read: createStringArray for 55550, createTypedArray with ImSendUnitDo.CREATOR for 48917,
     * readInt for 14948 and readString for the rest. For example, a parcel of 14378, "a", 14948,
     * 3, -1 gives unitName "a" and imSendUnitType 3, with the other fields left null.
     */
    private ImSendGroupDo(final Parcel in) {
        while (true) {
            final int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                default: {
                    continue;
                }
                case 55550: {
                    this.picassoDatas = in.createStringArray();
                    continue;
                }
                case 48917: {
                    this.imSendUnits = in.createTypedArray(ImSendUnitDo.CREATOR);
                    continue;
                }
                case 45243: {
                    this.icon = in.readString();
                    continue;
                }
                case 40788: {
                    this.jsName = in.readString();
                    continue;
                }
                case 39127: {
                    this.jsListName = in.readString();
                    continue;
                }
                case 29329: {
                    this.desc = in.readString();
                    continue;
                }
                case 14948: {
                    this.imSendUnitType = in.readInt();
                    continue;
                }
                case 14378: {
                    this.unitName = in.readString();
                    continue;
                }
                case 893: {
                    this.jsVcName = in.readString();
                    continue;
                }
            }
        }
    }

    // Each value is preceded by its member hash; -1 marks the end.
    public void writeToParcel(final Parcel parcel, final int n) {
        // All nine fields are written on every call, in an order unlike the reader's switch; this
        // works because each value is found by its tag.
        parcel.writeInt(14378);
        parcel.writeString(this.unitName);
        parcel.writeInt(893);
        parcel.writeString(this.jsVcName);
        parcel.writeInt(55550);
        // writeStringArray here pairs with createStringArray in the constructor, which rebuilds
        // the array with its length.
        parcel.writeStringArray(this.picassoDatas);
        parcel.writeInt(40788);
        parcel.writeString(this.jsName);
        parcel.writeInt(39127);
        parcel.writeString(this.jsListName);
        parcel.writeInt(48917);
        // The flags n are passed on to each unit's own writeToParcel, and createTypedArray with
        // ImSendUnitDo.CREATOR reads them back.
        parcel.writeTypedArray(this.imSendUnits, n);
        parcel.writeInt(45243);
        parcel.writeString(this.icon);
        parcel.writeInt(29329);
        parcel.writeString(this.desc);
        parcel.writeInt(14948);
        parcel.writeInt(this.imSendUnitType);
        // The -1 marker is what ends the constructor's reading loop.
        parcel.writeInt(-1);
    }

    /**
     * A null or empty input returns null rather than an empty array; null elements stay null at
     * the same index.
     */
    public static DPObject[] toDPObjectArray(final ImSendGroupDo[] array) {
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
        // These DPObject keys start with a capital letter, unlike the lower-case @SerializedName
        // keys, so the same field has different names in DPObject and JSON. The nested units go
        // through ImSendUnitDo.toDPObjectArray, which gives null when imSendUnits is null or
        // empty.
        return new DPObject("ImSendGroupDo").edit().putString("UnitName", this.unitName).putString("JsVcName", this.jsVcName).putStringArray("PicassoDatas", this.picassoDatas).putString("JsName", this.jsName).putString("JsListName", this.jsListName).putArray("ImSendUnits", ImSendUnitDo.toDPObjectArray(this.imSendUnits)).putString("Icon", this.icon).putString("Desc", this.desc).putInt("ImSendUnitType", this.imSendUnitType).generate();
    }

    public String toJson() {
        // Gson writes the nested units and the string array under their lower-case @SerializedName
        // keys.
        return new Gson().toJson(this);
    }

    static {
        b.a("10a496da2eeb9b350f81a6a84b6cfa10");
        DECODER = new ArchiveFactory<ImSendGroupDo>() {
            public ImSendGroupDo createInstance(final int n) {
                // Only the value 43501 yields a new empty instance; any other value returns null.
                if (n == 43501) {
                    return new ImSendGroupDo();
                }
                return null;
            }

            // Both array factories here only allocate arrays of length n filled with nulls.
            public ImSendGroupDo[] createArray(final int n) {
                return new ImSendGroupDo[n];
            }
        };
        CREATOR = new Parcelable.Creator<ImSendGroupDo>() {
            public ImSendGroupDo createFromParcel(final Parcel parcel) {
                return new ImSendGroupDo(parcel);
            }

            public ImSendGroupDo[] newArray(final int n) {
                return new ImSendGroupDo[n];
            }
        };
    }
}
