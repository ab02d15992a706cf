/*
 * Wraps an array of PushSound for archive decoding and Parcel transfer, relying on
 * PushSound.DECODER and PushSound.CREATOR for each element.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PushSoundList implements Parcelable, Decoding {

    static {
        b.a("c88b615a689b41af2364c870aeede951");
    }

    public static final DecodingFactory<PushSoundList> DECODER = new DecodingFactory<PushSoundList>() {
        public PushSoundList[] createArray(int len) {
            return (new PushSoundList[len]);
        }

        // Returns an instance only for type code 62761; other codes get null.
        public PushSoundList createInstance(int type) {
            if (type == 62761) {
                return new PushSoundList();
            } else {
                return null;
            }
        }
    };

    /**
     * Null until filled. A null array is written to a Parcel as length -1 and comes back as null.
     */
    public PushSound[] list;
    public static final Creator<PushSoundList> CREATOR = new Creator<PushSoundList>() {

        @Override
        public PushSoundList createFromParcel(Parcel source) {
            return new PushSoundList(source);
        }

        @Override
        public PushSoundList[] newArray(int size) {
            return new PushSoundList[size];
        }
    };


    public PushSoundList() {
    }

    private PushSoundList(Parcel in) {
        this.list = in.createTypedArray(PushSound.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.list, flags);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }

            // Member hash 9370 holds the array, the same hash PromoListDo uses for its list field.
            // Anything else is skipped, and zero or below ends decoding.
            if (memberHash == 9370) {
                this.list = unarchiver.readArray(PushSound.DECODER);
            } else {
                unarchiver.skipAnyObject();
            }
        }

    }
}
