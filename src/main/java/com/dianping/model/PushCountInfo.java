/*
 * Carries two int counts: people pushed to and people not pushed to. Values come either from an
 * archive through decode or from a Parcel written by writeToParcel. Both paths handle just these
 * two ints.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PushCountInfo implements Parcelable, Decoding {

    static {
        b.a("e73c2742169f5ce57ddf79f33b906afe");
    }

    public static final DecodingFactory<PushCountInfo> DECODER = new DecodingFactory<PushCountInfo>() {
        public PushCountInfo[] createArray(int len) {
            return (new PushCountInfo[len]);
        }

        // Only type code 65015 yields a new object; other codes return null.
        public PushCountInfo createInstance(int type) {
            if (type == 65015) {
                return new PushCountInfo();
            } else {
                return null;
            }
        }
    };
    public int notPushPeorpleCount;
    public int pushPeopleCount;
    public static final Creator<PushCountInfo> CREATOR = new Creator<PushCountInfo>() {

        @Override
        public PushCountInfo createFromParcel(Parcel source) {
            return new PushCountInfo(source);
        }

        @Override
        public PushCountInfo[] newArray(int size) {
            return new PushCountInfo[size];
        }
    };


    public PushCountInfo() {
    }

    /**
     * Reads notPushPeorpleCount before pushPeopleCount, the same order writeToParcel uses. Both
     * are ints, so swapping the order on one side alone would silently exchange the counts: 3 and
     * 8 would come back as 8 and 3.
     */
    private PushCountInfo(Parcel in) {
        this.notPushPeorpleCount = in.readInt();
        this.pushPeopleCount = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.notPushPeorpleCount);
        dest.writeInt(this.pushPeopleCount);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Each pass reads one member hash, and zero or below ends decoding. Hashes 22661 and 46547
        // set the two counts, and any other member is skipped. A count not present in the stream
        // stays 0.
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }

            switch (memberHash) {
                case 22661:
                    this.notPushPeorpleCount = unarchiver.readInt();
                    break;
                case 46547:
                    this.pushPeopleCount = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }
}
