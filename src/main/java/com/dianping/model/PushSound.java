/*
 * Holds a sound's url and file name as strings. decode reads them from archive members 19790 and
 * 62023. The Parcel methods copy them in the order url, then file name. PushSoundList stores
 * arrays of this type.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PushSound implements Parcelable, Decoding {

    static {
        b.a("0c8f7be405402cba37b3ae8c4a6fc304");
    }

    public static final DecodingFactory<PushSound> DECODER = new DecodingFactory<PushSound>() {
        public PushSound[] createArray(int len) {
            return (new PushSound[len]);
        }

        // Returns a new PushSound only for type code 57603 and null otherwise.
        public PushSound createInstance(int type) {
            if (type == 57603) {
                return new PushSound();
            } else {
                return null;
            }
        }
    };
    public String url;
    public String fileName;
    public static final Creator<PushSound> CREATOR = new Creator<PushSound>() {

        @Override
        public PushSound createFromParcel(Parcel source) {
            return new PushSound(source);
        }

        @Override
        public PushSound[] newArray(int size) {
            return new PushSound[size];
        }
    };


    public PushSound() {
    }


    /**
     * Must read url and then fileName, as writeToParcel writes them. Both are strings, so a
     * mismatch would silently swap them.
     */
    private PushSound(Parcel in) {
        this.url = in.readString();
        this.fileName = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.fileName);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member hashes until one is zero or below. A sound with no url member keeps url
        // null, and unknown members are skipped to keep the stream aligned.
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }

            switch (memberHash) {
                case 19790:
                    this.url = unarchiver.readString();
                    break;
                case 62023:
                    this.fileName = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }
}
