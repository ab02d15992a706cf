/*
 * Carries a city both from the server's archive and between Android components. decode reads only
 * the id, name, latitude, longitude and first letter, matching members by 16-bit name hash and
 * skipping the rest. The code, the flags, the ints and the strings are set only by the long
 * constructor. Parcelling writes and reads every field in one fixed order, so the two methods must
 * be changed together.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * A city of the city list and of a location: its id, name, centre and the first letter it is
 * indexed under, with the other flags and values the server sends with it.
 */
public class City implements Parcelable, Decoding {

    /**
     * Member name hashes are computed once, so decode compares ints instead of hashing each name
     * it meets.
     */
    private static final int HASH_ID = DPObject.hash16("ID");
    private static final int HASH_NAME = DPObject.hash16("Name");
    private static final int HASH_LAT = DPObject.hash16("Lat");
    private static final int HASH_LNG = DPObject.hash16("Lng");
    private static final int HASH_FIRST_CHAR = DPObject.hash16("FirstChar");

    public static final DecodingFactory<City> DECODER = new DecodingFactory<City>() {
        @Override
        public City[] createArray(int size) {
            return new City[size];
        }

        @Override
        public City createInstance(int mark) {
            // Only an object whose class mark matches City's hash is built; any other mark gives
            // null.
            return mark == DPObject.hash16("City") ? new City() : null;
        }
    };

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    private int id;
    private String name;
    private String code;
    private boolean flag1;
    private boolean flag2;
    private double latitude;
    private double longitude;
    private char firstChar;
    /**
     * Fixed lengths of 4, 3 and 3: the parcel constructor reads into these arrays, and Parcel's
     * array readers require the written length to match.
     */
    private boolean[] flags = new boolean[4];
    private int[] values = new int[3];
    private String[] texts = new String[3];

    public City() {
    }

    public City(int id, String name, String code, boolean flag1, boolean flag2, double latitude, double longitude,
                char firstChar, boolean flag3, boolean flag4, boolean flag5, boolean flag6, int value1, int value2,
                int value3, String text1, String text2, String text3) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.latitude = latitude;
        this.longitude = longitude;
        this.firstChar = firstChar;
        this.flags = new boolean[]{flag3, flag4, flag5, flag6};
        this.values = new int[]{value1, value2, value3};
        this.texts = new String[]{text1, text2, text3};
    }

    private City(Parcel in) {
        id = in.readInt();
        name = in.readString();
        code = in.readString();
        flag1 = in.readInt() != 0;
        flag2 = in.readInt() != 0;
        latitude = in.readDouble();
        longitude = in.readDouble();
        // The char travels as an int, and 0 stands for no letter.
        firstChar = (char) in.readInt();
        // Reads must follow writeToParcel's order exactly; changing one side without the other
        // misaligns every later field.
        in.readBooleanArray(flags);
        in.readIntArray(values);
        in.readStringArray(texts);
    }

    public int id() {
        return id;
    }

    public String name() {
        return name;
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    /** The letter the city is listed under, as text ("" when none). */
    public String firstChar() {
        // The 0 case comes from decode meeting a null or empty FirstChar.
        return firstChar == 0 ? "" : String.valueOf(firstChar);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int hash;
        // readMemberHash16 gives a positive hash for each member and a value of 0 or less at the
        // object's end, which stops the loop.
        while ((hash = unarchiver.readMemberHash16()) > 0) {
            if (hash == HASH_ID) {
                id = unarchiver.readInt();
            } else if (hash == HASH_NAME) {
                name = unarchiver.readString();
            } else if (hash == HASH_LAT) {
                latitude = unarchiver.readDouble();
            } else if (hash == HASH_LNG) {
                longitude = unarchiver.readDouble();
            } else if (hash == HASH_FIRST_CHAR) {
                String s = unarchiver.readString();
                // Only the first character is kept from a longer value; null or empty gives 0.
                firstChar = s == null || s.length() == 0 ? 0 : s.charAt(0);
            } else {
                // Unknown members are skipped so the reader stays lined up on the next member.
                unarchiver.skipAny();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(flag1 ? 1 : 0);
        dest.writeInt(flag2 ? 1 : 0);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(firstChar);
        dest.writeBooleanArray(this.flags);
        dest.writeIntArray(values);
        dest.writeStringArray(texts);
    }

    @Override
    public String toString() {
        // A city named A with id 5, for example, prints as A(5).
        return name + "(" + id + ")";
    }
}
