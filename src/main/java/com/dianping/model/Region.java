/*
 * Holds one region record and moves it between two encodings: decode fills its fields from an
 * archive stream, and writeToParcel with the private Parcel constructor round-trips it through an
 * Android Parcel. Both paths tag each value with an integer key per field, and those keys are the
 * same in both, so the order of fields in either stream does not matter. The public constructors
 * set every string to empty and every number to zero, and decoding then overwrites only what the
 * stream carries. DECODER picks which constructor to use from the archive type.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

public class Region implements Parcelable, ArchiveDecodable {
    /**
     * Only the no-argument constructor sets this to true; DECODER uses the boolean constructor to
     * set it false for any archive type other than 33465.
     */
    @SerializedName("isPresent")
    public boolean isPresent;
    @SerializedName("regionType")
    public int regionType;
    @SerializedName("count")
    public int count;
    @SerializedName("parentEnName")
    public String parentEnName;
    @SerializedName("enName")
    public String enName;
    @SerializedName("firstChar")
    public int firstChar;
    @SerializedName("lng")
    public double lng;
    @SerializedName("lat")
    public double lat;
    @SerializedName("parentID")
    public int parentID;
    @SerializedName("name")
    public String name;
    @SerializedName("iD")
    public int iD;
    @SerializedName("regionSearchKey")
    public String regionSearchKey;

    static {
        PaladinResources.record("f47a82ccd97140c00e67cc5ccfe6de0e");
    }

    /**
     * For type 33465 createInstance returns a fully defaulted Region; for any other type it
     * returns one with isPresent false instead of null, so this factory always hands back an
     * object.
     */
    public static final ArchiveFactory<Region> DECODER = new ArchiveFactory<Region>() {
        @Override
        public Region[] createArray(int length) {
            return new Region[length];
        }

        @Override
        public Region createInstance(int type) {
            if (type == 33465) {
                return new Region();
            } else {
                return new Region(false);
            }
        }
    };

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int length) {
            return new Region[length];
        }
    };

    @Override
    public void decode(ArchiveDecoder filter) throws ArchiveException {
        // Reads key/value pairs until nextKey returns zero or a negative value, and each case
        // reads exactly one value of its field's type. A repeated key overwrites the earlier
        // value: two 2331 entries leave iD at the second one.
        while (true) {
            int key = filter.nextKey();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633:
                    this.isPresent = filter.readBoolean();
                    break;
                case 27715:
                    this.regionType = filter.readInt();
                    break;
                case 25355:
                    this.count = filter.readInt();
                    break;
                case 4315:
                    this.parentEnName = filter.readString();
                    break;
                case 4357:
                    this.enName = filter.readString();
                    break;
                case 23902:
                    this.firstChar = filter.readInt();
                    break;
                case 11012:
                    this.lng = filter.readDouble();
                    break;
                case 10622:
                    this.lat = filter.readDouble();
                    break;
                case 47744:
                    this.parentID = filter.readInt();
                    break;
                case 61071:
                    this.name = filter.readString();
                    break;
                case 2331:
                    this.iD = filter.readInt();
                    break;
                case 10599:
                    this.regionSearchKey = filter.readString();
                    break;
                // An unknown key must still have its value consumed by skipValue, or the next
                // nextKey call would read part of that value as a key.
                default:
                    filter.skipValue();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each field is written as its key followed by its value, using the same keys decode uses,
        // so the Parcel constructor can dispatch on them; a true isPresent becomes the ints 2633
        // then 1.
        out.writeInt(2633); // isPresent
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(27715); // regionType
        out.writeInt(regionType);
        out.writeInt(25355); // count
        out.writeInt(count);
        out.writeInt(4315); // parentEnName
        out.writeString(parentEnName);
        out.writeInt(4357); // enName
        out.writeString(enName);
        out.writeInt(23902); // firstChar
        out.writeInt(firstChar);
        out.writeInt(11012); // lng
        out.writeDouble(lng);
        out.writeInt(10622); // lat
        out.writeDouble(lat);
        out.writeInt(47744); // parentID
        out.writeInt(parentID);
        out.writeInt(61071); // name
        out.writeString(name);
        out.writeInt(2331); // iD
        out.writeInt(iD);
        out.writeInt(10599); // regionSearchKey
        out.writeString(regionSearchKey);
        // The -1 sentinel ends the field list and the Parcel constructor loops until it reads it,
        // so it must stay the last write and can never serve as a field key.
        out.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Does not go through the public constructors, so a field whose key is absent stays at its
     * Java default (false, 0, 0.0 or null) rather than the empty string. writeToParcel emits every
     * key, so a Parcel it produced sets all twelve fields.
     */
    private Region(Parcel in) {
        while (true) {
            int key = in.readInt();
            if (key == -1) {
                return;
            }
            switch (key) {
                case 2633:
                    // Only the int 1 reads back as true, which matches the 1 or 0 written by
                    // writeToParcel; any other value gives false.
                    this.isPresent = 1 == in.readInt();
                    break;
                case 27715:
                    this.regionType = in.readInt();
                    break;
                case 25355:
                    this.count = in.readInt();
                    break;
                case 4315:
                    this.parentEnName = in.readString();
                    break;
                case 4357:
                    this.enName = in.readString();
                    break;
                case 23902:
                    this.firstChar = in.readInt();
                    break;
                case 11012:
                    this.lng = in.readDouble();
                    break;
                case 10622:
                    this.lat = in.readDouble();
                    break;
                case 47744:
                    this.parentID = in.readInt();
                    break;
                case 61071:
                    this.name = in.readString();
                    break;
                case 2331:
                    this.iD = in.readInt();
                    break;
                case 10599:
                    this.regionSearchKey = in.readString();
                    break;
            }
        }
    }

    /**
     * Starting state for archive decoding: strings are empty rather than null and isPresent is
     * true, and fields the stream leaves out keep these values.
     */
    public Region() {
        this.isPresent = true;
        this.regionType = 0;
        this.count = 0;
        this.parentEnName = "";
        this.enName = "";
        this.firstChar = 0;
        this.lng = 0.0;
        this.lat = 0.0;
        this.parentID = 0;
        this.name = "";
        this.iD = 0;
        this.regionSearchKey = "";
    }

    /**
     * Same defaults as the no-argument constructor, except that isPresent comes from the caller;
     * DECODER calls this with false for types it does not recognise.
     */
    public Region(boolean isPresent) {
        this.isPresent = isPresent;
        this.regionType = 0;
        this.count = 0;
        this.parentEnName = "";
        this.enName = "";
        this.firstChar = 0;
        this.lng = 0.0;
        this.lat = 0.0;
        this.parentID = 0;
        this.name = "";
        this.iD = 0;
        this.regionSearchKey = "";
    }

    public Region(boolean isPresent, int dummy) {
        this.isPresent = isPresent;
        this.regionType = 0;
        this.count = 0;
        this.parentEnName = "";
        this.enName = "";
        this.firstChar = 0;
        this.lng = 0.0;
        this.lat = 0.0;
        this.parentID = 0;
        this.name = "";
        this.iD = 0;
        this.regionSearchKey = "";
    }
}
