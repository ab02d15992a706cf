/*
 * Describes one module by name, int type and boolean status. It is built from the archive stream
 * by decode or from a Parcel via CREATOR. PushStatusList reads arrays of it through DECODER and
 * CREATOR. The parcel form is positional, so writeToParcel and PushStatus(Parcel) share one order:
 * status, name, type.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class PushStatus implements Parcelable, ArchiveDecodable {

    static {
        PaladinResources.record("c84f1835f53ea6447d351b59236fc6c0");
    }

    public static final ArchiveFactory<PushStatus> DECODER = new ArchiveFactory<PushStatus>() {
        @Override
        public PushStatus[] createArray(int size) {
            return new PushStatus[size];
        }

        @Override
        public PushStatus createInstance(int type) {
            // Returns null for any other type.
            if (type == 56784) {
                return new PushStatus();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<PushStatus> CREATOR = new Parcelable.Creator<PushStatus>() {
        @Override
        public PushStatus createFromParcel(Parcel in) {
            return new PushStatus(in);
        }

        @Override
        public PushStatus[] newArray(int size) {
            return new PushStatus[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each tag picks the field and the matching reader. A value of zero or less from
     * nextMemberHash ends the object, and other tags are skipped with skipAny.
     */
    @Override
    public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
        while (true) {
            int j = urlFilter.nextMemberHash();
            if (j <= 0) {
                return;
            }
            if (j == 6598) {
                this.moduleName = urlFilter.readString();
            } else if (j == 11538) {
                this.moduleType = urlFilter.readInt();
            } else if (j != 24584) {
                urlFilter.skipAny();
            } else {
                this.moduleStatus = urlFilter.readBoolean();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The boolean is written first as 1 or 0, matching the first read in PushStatus(Parcel).
        parcel.writeInt(this.moduleStatus ? 1 : 0);
        parcel.writeString(this.moduleName);
        parcel.writeInt(this.moduleType);
    }

    /**
     * Fields start at Java defaults (name null, type 0, status false) until decode sets them.
     */
    public PushStatus() {
    }

    public boolean moduleStatus;

    public String moduleName;

    public int moduleType;

    private PushStatus(Parcel in) {

        this.moduleStatus = in.readInt() == 1;

        this.moduleName = in.readString();

        this.moduleType = in.readInt();

    }
}
