/*
 * Holds a red dot's content string and integer type. The values are decoded from an archive stream
 * by member hash or carried through a Parcel. MyModuleItemNew reads one of these through DECODER
 * when decoding and through readParcelable when unparcelling.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class MyRedDot implements Parcelable , ArchiveDecodable {
    public static final ArchiveFactory<MyRedDot> DECODER = new ArchiveFactory<MyRedDot>() {
        public MyRedDot[] createArray(int i) {
            return new MyRedDot[i];
        }

        public MyRedDot createInstance(int i) {
            // Only 31443 yields an instance, and other type hashes give null.
            if (i == 31443)
                return new MyRedDot();
            else
                return null;
        }
    };

    static {
        PaladinResources.record("d561ce00ba05b9350814140a6a060258");
    }



    public String content;

    public int type;


    public void decode(ArchiveDecoder urlfilter) throws ArchiveException {
        while (true) {
            int i = urlfilter.readMemberHash();
            if (i <= 0) {
                break;
            }
            switch (i) {
                default:
                    urlfilter.skipAny();
                    break;

                // type uses hash 882 and content uses 22454, the same hash that ModuleInfo uses
                // for its content field.
                case 882:
                    type = urlfilter.readInt();
                    break;

                case 22454:
                    content = urlfilter.readString();
                    break;
            }
        }
    }


    public static final Parcelable.Creator<MyRedDot> CREATOR = new Parcelable.Creator<MyRedDot>() {
        public MyRedDot createFromParcel(Parcel parcel) {
            return new MyRedDot(parcel);
        }

        public MyRedDot[] newArray(int i) {
            return new MyRedDot[i];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * content is written before type, and the private constructor reads them in that order. A null
     * content comes back as null.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(content);
        parcel.writeInt(type);
    }

    public MyRedDot() {
    }

    private MyRedDot(Parcel parcel) {
        content = parcel.readString();
        type = parcel.readInt();
    }

}
