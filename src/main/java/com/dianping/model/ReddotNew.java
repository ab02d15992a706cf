/*
 * Carries a single array of ModuleDotNew items, filled either by decode from an Unarchiver stream
 * or through a Parcel. Each element is handled by ModuleDotNew's own DECODER or CREATOR, so this
 * class only frames the array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ReddotNew implements Parcelable, Decoding {
    public static final DecodingFactory<ReddotNew> DECODER = new DecodingFactory<ReddotNew>() {
        public ReddotNew[] createArray(int size) {
            return new ReddotNew[size];
        }

        // Only type id 63456 creates an instance; other ids give null.
        public ReddotNew createInstance(int type) {
            if (type == 63456) {
                return new ReddotNew();
            }
            return null;
        }
    };
    public static final Creator<ReddotNew> CREATOR = new Creator<ReddotNew>() {
        public ReddotNew createFromParcel(Parcel source) {
            return new ReddotNew(source);
        }

        public ReddotNew[] newArray(int size) {
            return new ReddotNew[size];
        }
    };
    public ModuleDotNew[] moduleDotNews;

    static {
        b.a("aeba1c31331a852cda4778af0158a547");
    }

    public ReddotNew() {}

    /**
     * The Parcel holds only this typed array; a null array written by writeToParcel reads back as
     * null rather than as an empty array.
     */
    private ReddotNew(Parcel in) {
        this.moduleDotNews = in.createTypedArray(ModuleDotNew.CREATOR);
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedArray(this.moduleDotNews, flags);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 15285:
                        this.moduleDotNews = unarchiver.readArray(ModuleDotNew.DECODER);
                        break;
                    // Any member other than 15285 is skipped, so moduleDotNews stays null when the
                    // stream lacks it.
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public int describeContents() {
        return 0;
    }
}
