/*
 * Holds three ints, number, tabType and moduleId, which reach an instance in one of two ways. In
 * the first, DECODER hands out a blank object and decode then fills it from an archive stream. In
 * the second, CREATOR rebuilds the object from a Parcel that writeToParcel produced. The Parcel
 * path stores the three ints bare and in a fixed order, so the writer and the private constructor
 * must agree on that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class ModuleDot implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<ModuleDot> DECODER = new ArchiveFactory<ModuleDot>() {
        @Override
        public ModuleDot[] createArray(int i) {
            return new ModuleDot[i];
        }

        @Override
        public ModuleDot createInstance(int i) {
            // An instance is returned only for this exact type hash. Any other value gives null,
            // so the caller gets no object for a mismatched type.
            if (i == 50675) {
                return new ModuleDot();
            }
            return null;
        }
    };

    static {
        PaladinResources.record("fe08fd52e5373216f2f379a1ae126e1e");
    }

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<ModuleDot> CREATOR = new Parcelable.Creator<ModuleDot>() {

        @Override
        public ModuleDot createFromParcel(Parcel source) {
            return new ModuleDot(source);
        }

        @Override
        public ModuleDot[] newArray(int size) {
            return new ModuleDot[size];
        }
    };


    public int number;

    public int tabType;

    public int moduleId;


    @Override
    public void decode(ArchiveDecoder urlfilter) throws ArchiveException {
        // Fields arrive keyed by their hash until a non-positive key ends the object.
        while (true) {
            // A hash of 19668 fills number. An unrecognized positive hash, say 12345, goes to
            // skipAny and is not stored. If a hash repeats, the later value overwrites the earlier
            // one. Members that never arrive keep their default of 0.
            int i = urlfilter.readMemberHash();
            if (i <= 0) {
                break;
            }
            switch (i) {
                default:
                    urlfilter.skipAny();
                    break;

                case 19668:
                    number = urlfilter.readInt();
                    break;

                case 36561:
                    tabType = urlfilter.readInt();
                    break;

                case 63249:
                    moduleId = urlfilter.readInt();
                    break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Parcel carries no names, only three ints, so the private constructor must read them
        // in this same order. Swapping two writes here would swap tabType and moduleId after
        // unparcelling.
        parcel.writeInt(number);
        parcel.writeInt(tabType);
        parcel.writeInt(moduleId);
    }

    public ModuleDot() {
    }

    private ModuleDot(Parcel parcel) {
        number = parcel.readInt();
        tabType = parcel.readInt();
        moduleId = parcel.readInt();
    }


}
