/*
 * Holds a status flag and start and end times as strings. decode fills it from the archive stream,
 * or the private constructor behind CREATOR fills it from a Parcel. The parcel form has no tags,
 * so writeToParcel and PushCongfig(Parcel) must keep the same order: endTime, startTime, then
 * status.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class PushCongfig implements Parcelable, ArchiveDecodable {

    static {
        PaladinResources.record("617e279c912edae2949c786b84c787dc");
    }

    public static final ArchiveFactory<PushCongfig> DECODER = new ArchiveFactory<PushCongfig>() {
        @Override
        public PushCongfig[] createArray(int size) {
            return new PushCongfig[size];
        }

        @Override
        public PushCongfig createInstance(int type) {
            // Any type other than the matching one returns null instead of an instance.
            if (type == 6415) {
                return new PushCongfig();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<PushCongfig> CREATOR = new Parcelable.Creator<PushCongfig>() {
        @Override
        public PushCongfig createFromParcel(Parcel in) {
            return new PushCongfig(in);
        }

        @Override
        public PushCongfig[] newArray(int size) {
            return new PushCongfig[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads members until nextMemberHash gives zero or less. It assigns the two time strings and
     * the flag by tag, and skips any other member so the stream stays in step.
     */
    @Override
    public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
        while (true) {
            int j = urlFilter.nextMemberHash();
            if (j <= 0) {
                return;
            }
            if (j == 324) {
                this.endTime = urlFilter.readString();
            } else if (j == 10272) {
                this.status = urlFilter.readBoolean();
            } else if (j != 21160) {
                urlFilter.skipAny();
            } else {
                this.startTime = urlFilter.readString();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.endTime);
        parcel.writeString(this.startTime);
        // The flag goes out as 1 or 0, and the constructor maps only 1 back to true.
        parcel.writeInt(this.status ? 1 : 0);
    }

    /**
     * DECODER uses this constructor. Fields start at Java defaults, so absent members leave both
     * times null and status false.
     */
    public PushCongfig() {
    }

    public String endTime;

    public String startTime;

    public boolean status;

    private PushCongfig(Parcel in) {

        this.endTime = in.readString();

        this.startTime = in.readString();

        this.status = in.readInt() == 1;

    }
}
