/*
 * Holds an array of ModuleDot entries and an int envelope value, read from the archive stream by
 * decode or carried through a Parcel. The parcel form is positional: the typed array comes first
 * and the int second. The private constructor reads them back in that order, using
 * ModuleDot.CREATOR for each element.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class RedDot implements Parcelable, ArchiveDecodable {

    static {
        PaladinResources.record("1ee3e46983e0e37548963d246437e13f");
    }

    public static final ArchiveFactory<RedDot> DECODER = new ArchiveFactory<RedDot>() {
        @Override
        public RedDot[] createArray(int size) {
            return new RedDot[size];
        }

        @Override
        public RedDot createInstance(int type) {
            // Returns null for any other type.
            if (type == 47795) {
                return new RedDot();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<RedDot> CREATOR = new Parcelable.Creator<RedDot>() {
        @Override
        public RedDot createFromParcel(Parcel in) {
            return new RedDot(in);
        }

        @Override
        public RedDot[] newArray(int size) {
            return new RedDot[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads until nextMemberHash gives zero or less. moduleDots is built element by element
     * through ModuleDot.DECODER, envelope is read as an int, and other tags are skipped.
     */
    @Override
    public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
        while (true) {
            int j = urlFilter.nextMemberHash();
            if (j <= 0) {
                return;
            }
            if (j != 17947) {
                if (j != 64076) {
                    urlFilter.skipAny();
                } else {
                    this.envelope = urlFilter.readInt();
                }
            } else {
                this.moduleDots = urlFilter.readArray(ModuleDot.DECODER);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // written in the typed form that createTypedArray reads back
        parcel.writeTypedArray(this.moduleDots, flags);
        // This must follow the array, because RedDot(Parcel) reads the int only after
        // createTypedArray has consumed the array.
        parcel.writeInt(this.envelope);
    }

    public RedDot() {
    }

    public ModuleDot[] moduleDots;

    public int envelope;

    private RedDot(Parcel in) {

        // A null array round-trips: writeTypedArray writes -1 for null, and createTypedArray turns
        // that back into null.
        this.moduleDots = in.createTypedArray(ModuleDot.CREATOR);

        this.envelope = in.readInt();

    }
}
