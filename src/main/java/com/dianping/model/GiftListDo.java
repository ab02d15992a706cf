/*
 * Wraps an array of GiftDisplayDo entries so a gift list can be decoded from an archive and passed
 * between Android components. decode hands each element to GiftDisplayDo.DECODER. The Parcel path
 * writes a typed array that the private constructor rebuilds with GiftDisplayDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class GiftListDo implements Parcelable, Decoding {

    static {
        b.a("fa6a7b90c5222bb102d2f21e2a7f177a");
    }

    public static final DecodingFactory<GiftListDo> DECODER = new DecodingFactory<GiftListDo>() {
        public GiftListDo[] createArray(int size) {
            return new GiftListDo[size];
        }

        public GiftListDo createInstance(int type) {
            if (type == 58129) {
                return new GiftListDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<GiftListDo> CREATOR = new Parcelable.Creator<GiftListDo>() {
        public GiftListDo createFromParcel(Parcel in) {
            return new GiftListDo(in);
        }

        public GiftListDo[] newArray(int size) {
            return new GiftListDo[size];
        }
    };
    /**
     * Stays null if the list member never arrives. A null array is written with a negative length
     * and comes back as null, not as an empty array.
     */
    public GiftDisplayDo[] list;

    public GiftListDo() {
    }

    public int describeContents() {
        return 0;
    }

    private GiftListDo(Parcel parcel) {
        this.list = parcel.createTypedArray(GiftDisplayDo.CREATOR);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int address = unarchiver.readMemberHash16();
            // The loop ends on the first non-positive hash, and every member except the list is
            // skipped.
            if (address > 0) {
                if (address != 9370) {
                    unarchiver.skipAnyObject();
                } else {
                    this.list = unarchiver.readArray(GiftDisplayDo.DECODER);
                }
            } else {
                return;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedArray(this.list, flags);
    }
}
