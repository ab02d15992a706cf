/*
 * Wraps an array of City objects so it can be decoded from an archive stream and passed in an
 * Android parcel. Each City element is handled by City's own DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.Decoding;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.PaladinResources;

public class CityList implements Parcelable, Decoding {
    /**
     * Gives an empty CityList only for type 56277, otherwise null.
     */
    public static final ArchiveFactory<CityList> DECODER = new ArchiveFactory<CityList>() {
        public CityList[] createArray(int size) {
            return new CityList[size];
        }

        public CityList createInstance(int type) {
            if (type == 56277) {
                return new CityList();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<CityList> CREATOR = new Parcelable.Creator<CityList>() {
        public CityList createFromParcel(Parcel in) {
            return new CityList(in);
        }

        public CityList[] newArray(int size) {
            return new CityList[size];
        }
    };
    public City[] list;

    static {
        PaladinResources.register("9e1a72ad47ffa38388dd9b693c85bc43");
    }

    public CityList() {
    }

    private CityList(Parcel in) {
        // createTypedArray reads the length written by writeTypedArray and builds each element
        // with City.CREATOR; a null array, written as length -1, comes back as null.
        this.list = in.createTypedArray(City.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.list, flags);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int next = unarchiver.nextFieldHash();
            int key = next;
            if (next > 0) {
                if (key != 9370) {
                    unarchiver.skipAny();
                } else {
                    // The whole array is read at once through City.DECODER; a later key 9370 in
                    // the same stream would replace it, not append to it.
                    this.list = unarchiver.readArray(City.DECODER);
                }
            } else {
                return;
            }
        }
    }
}
