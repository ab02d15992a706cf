/*
 * Wraps an array of PushStatus entries. decode builds the array through PushStatus.DECODER, while
 * the Parcel form relies on PushStatus.CREATOR, so each element uses its own positional parcel
 * layout. The list field is the only state, and it stays null until one of those paths assigns it.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class PushStatusList implements Parcelable, ArchiveDecodable {

    static {
        PaladinResources.record("c170e05aaadb79bbe035cb8105d21fdf");
    }

    public static final ArchiveFactory<PushStatusList> DECODER = new ArchiveFactory<PushStatusList>() {
        @Override
        public PushStatusList[] createArray(int size) {
            return new PushStatusList[size];
        }

        @Override
        public PushStatusList createInstance(int type) {
            // Any other type yields null.
            if (type == 25847) {
                return new PushStatusList();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<PushStatusList> CREATOR = new Parcelable.Creator<PushStatusList>() {
        @Override
        public PushStatusList createFromParcel(Parcel in) {
            return new PushStatusList(in);
        }

        @Override
        public PushStatusList[] newArray(int size) {
            return new PushStatusList[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keeps only the list member. readArray builds each element with PushStatus.DECODER, and every
     * other member is skipped with skipAny.
     */
    @Override
    public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
        while (true) {
            int j = urlFilter.nextMemberHash();
            if (j <= 0) {
                return;
            }
            if (j != 9370) {
                urlFilter.skipAny();
            } else {
                this.list = urlFilter.readArray(PushStatus.DECODER);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // written in the typed form that createTypedArray reads back
        parcel.writeTypedArray(this.list, flags);
    }

    public PushStatusList() {
    }

    public PushStatus[] list;

    private PushStatusList(Parcel in) {

        // createTypedArray reads the count, then each element via PushStatus.CREATOR. A null array
        // written by writeTypedArray comes back as null.
        this.list = in.createTypedArray(PushStatus.CREATOR);

    }
}
