/*
 * Groups ReducerDisplayDo entries with a tipMessage string, decoded from an Unarchiver stream or
 * copied through a Parcel. Elements are decoded by ReducerDisplayDo.DECODER and parcelled by its
 * CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ReducerListDo implements Parcelable, Decoding {
    public static final DecodingFactory<ReducerListDo> DECODER = new DecodingFactory<ReducerListDo>() {
        public ReducerListDo[] createArray(int size) {
            return new ReducerListDo[size];
        }

        // Returns an instance only for type id 29411, null otherwise.
        public ReducerListDo createInstance(int type) {
            if (type == 29411) {
                return new ReducerListDo();
            }
            return null;
        }
    };
    public static final Creator<ReducerListDo> CREATOR = new Creator<ReducerListDo>() {
        public ReducerListDo createFromParcel(Parcel in) {
            return new ReducerListDo(in);
        }

        public ReducerListDo[] newArray(int size) {
            return new ReducerListDo[size];
        }
    };
    public ReducerDisplayDo[] list;
    public String tipMessage;

    static {
        b.a("61233cde3ff3fc8478429c0ae1e3ba4f");
    }

    public ReducerListDo() {}

    /**
     * tipMessage precedes the array on both sides. A null list written by writeToParcel comes back
     * null, not empty.
     */
    private ReducerListDo(Parcel in) {
        this.tipMessage = in.readString();
        this.list = in.createTypedArray(ReducerDisplayDo.CREATOR);
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.tipMessage);
        out.writeTypedArray(this.list, flags);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    // Key 9370 is the list key also used by RecommendArtisanList and
                    // SalesDealGroupList. A repeated key replaces the whole array rather than
                    // appending to it.
                    case 9370:
                        this.list = unarchiver.readArray(ReducerDisplayDo.DECODER);
                        break;
                    case 55773:
                        this.tipMessage = unarchiver.readString();
                        break;
                    // Other members are skipped; whichever of list or tipMessage is absent from
                    // the stream stays null.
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
