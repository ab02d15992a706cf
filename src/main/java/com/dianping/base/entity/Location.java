/*
 * Decodes a located position from an archive member by member, matching each 16-bit name hash
 * against latitude, longitude, accuracy and city and skipping any other member. The nested city is
 * read with City.DECODER. The getters return the decoded values as they stand.
 */
package com.dianping.base.entity;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * A located position as the location service keeps it (an archived "Location" object): the
 * coordinates, their accuracy and the city they lie in.
 */
public class Location implements Decoding {

    private static final int HASH_LAT = DPObject.hash16("Lat");
    private static final int HASH_LNG = DPObject.hash16("Lng");
    private static final int HASH_ACCURACY = DPObject.hash16("Accuracy");
    private static final int HASH_CITY = DPObject.hash16("City");

    /**
     * Builds a Location only for the "Location" class hash, and null for any other.
     */
    public static final DecodingFactory<Location> DECODER = new DecodingFactory<Location>() {
        @Override
        public Location[] createArray(int length) {
            return new Location[length];
        }

        @Override
        public Location createInstance(int classHash) {
            return classHash == DPObject.hash16("Location") ? new Location() : null;
        }
    };

    /**
     * Each field keeps its default (0, or null for the city) when the archive lacks that member.
     */
    private double latitude;
    private double longitude;
    private int accuracy;
    private City city;

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    public int accuracy() {
        return accuracy;
    }

    public City city() {
        return city;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int hash;
        // A member hash of zero or less ends the object. Unlisted members are passed over with
        // skipAny so the reader stays aligned on the next member.
        while ((hash = unarchiver.readMemberHash16()) > 0) {
            if (hash == HASH_LAT) {
                latitude = unarchiver.readDouble();
            } else if (hash == HASH_LNG) {
                longitude = unarchiver.readDouble();
            } else if (hash == HASH_ACCURACY) {
                accuracy = unarchiver.readInt();
            } else if (hash == HASH_CITY) {
                city = unarchiver.readObject(City.DECODER);
            } else {
                unarchiver.skipAny();
            }
        }
    }

    @Override
    public String toString() {
        // Prints five decimal places with the US locale so the separator is always a dot; for
        // example 31.230416 and 121.473701 give "31.23042,121.47370".
        return String.format(java.util.Locale.US, "%.5f,%.5f", latitude, longitude);
    }
}
