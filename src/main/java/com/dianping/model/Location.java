/*
 * Holds a location decoded from the server's archive: the device coordinate, the coordinate offset
 * for maps, the accuracy and a nested City. Members are matched by 16-bit name hash and unknown
 * ones are skipped, while the City is read through City.DECODER. isPresent is true for every
 * decoded instance and stays false only for one built with false and never decoded.
 */
package com.dianping.model;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A location as the location service holds it (an archived "Location": Lat, Lng, the offset
 * coordinate for maps, Accuracy and its City). isPresent is false for the placeholder used while
 * there is none.
 */
public class Location implements Decoding {

    /** Six decimals, as coordinates are sent to pages: 31.230416. */
    public static final DecimalFormat FMT = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Name hashes are computed once for the comparisons in decode.
     */
    private static final int HASH_LAT = DPObject.hash16("Lat");
    private static final int HASH_LNG = DPObject.hash16("Lng");
    private static final int HASH_OFFSET_LAT = DPObject.hash16("OffsetLat");
    private static final int HASH_OFFSET_LNG = DPObject.hash16("OffsetLng");
    private static final int HASH_ACCURACY = DPObject.hash16("Accuracy");
    private static final int HASH_CITY = DPObject.hash16("City");

    public static final DecodingFactory<Location> DECODER = new DecodingFactory<Location>() {
        @Override
        public Location[] createArray(int size) {
            return new Location[size];
        }

        @Override
        public Location createInstance(int mark) {
            // Only the Location class mark yields an instance, built as present; other marks give
            // null.
            return mark == DPObject.hash16("Location") ? new Location(true) : null;
        }
    };

    public boolean isPresent;
    private double latitude;
    private double longitude;
    private double offsetLatitude;
    private double offsetLongitude;
    private int accuracy;
    private City city;

    public Location(boolean isPresent) {
        this.isPresent = isPresent;
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    /** The coordinate shifted for maps; the plain one when the server sent none. */
    public double offsetLatitude() {
        // A zero offset counts as none, so an offset latitude of exactly 0 also falls back to
        // latitude.
        return offsetLatitude != 0 ? offsetLatitude : latitude;
    }

    public double offsetLongitude() {
        return offsetLongitude != 0 ? offsetLongitude : longitude;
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
        while ((hash = unarchiver.readMemberHash16()) > 0) {
            if (hash == HASH_LAT) {
                latitude = unarchiver.readDouble();
            } else if (hash == HASH_LNG) {
                longitude = unarchiver.readDouble();
            } else if (hash == HASH_OFFSET_LAT) {
                offsetLatitude = unarchiver.readDouble();
            } else if (hash == HASH_OFFSET_LNG) {
                offsetLongitude = unarchiver.readDouble();
            } else if (hash == HASH_ACCURACY) {
                accuracy = unarchiver.readInt();
            } else if (hash == HASH_CITY) {
                // The city is a nested archived object read by City's own decoder, which keeps
                // only its id, name, coordinates and first letter.
                city = unarchiver.readObject(City.DECODER);
            } else {
                unarchiver.skipAny();
            }
        }
        // Set after the loop, so a Location made as a placeholder with false turns present once it
        // has been decoded.
        isPresent = true;
    }

    @Override
    public String toString() {
        // FMT uses US symbols so the decimal point stays a dot in every device locale, giving for
        // example 31.230416,121.473701, followed by the city's name(id) when there is a city.
        return FMT.format(latitude) + "," + FMT.format(longitude) + (city == null ? "" : " " + city);
    }
}
