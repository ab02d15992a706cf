/*
 * Wraps an array of KTVItemDo so the full list can come from an archive or travel through an
 * Android Parcel. Each element is built by KTVItemDo's own DECODER or CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class KTVListDo implements Parcelable, Decoding {

    static {
        b.a("34cf02186f32bc910c19674dc59250f3");
    }

    public static final DecodingFactory<KTVListDo> DECODER = new DecodingFactory<KTVListDo>() {
        @Override
        public KTVListDo[] createArray(int size) {
            return new KTVListDo[size];
        }

        @Override
        public KTVListDo createInstance(int type) {
            // Returns a new instance for tag 52931 only, and null for any other tag.
            if (type == 52931) {
                return new KTVListDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<KTVListDo> CREATOR = new Parcelable.Creator<KTVListDo>() {
        @Override
        public KTVListDo createFromParcel(Parcel parcel) {
            return new KTVListDo(parcel);
        }

        @Override
        public KTVListDo[] newArray(int size) {
            return new KTVListDo[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Key 35015 reads itemDoList through KTVItemDo.DECODER, and other keys go to
        // skipAnyObject. A stream without key 35015 leaves itemDoList null.
        for (int key = unarchiver.readMemberHash16(); key > 0; key = unarchiver.readMemberHash16()) {
            switch(key) {
            case 35015:
                this.itemDoList = unarchiver.readArray(KTVItemDo.DECODER);
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A null itemDoList is written as -1, and createTypedArray in the private constructor
        // reads it back as null. Callers must still check for null after a parcel round trip.
        parcel.writeTypedArray(this.itemDoList, flags);
    }

    public KTVListDo() {
    }

    private KTVListDo(Parcel parcel) {
        this.itemDoList = parcel.createTypedArray(KTVItemDo.CREATOR);
    }

    /**
     * ktv房间列表
     * 
     * <p>
     * Type: KTVItemDo[]
     */
    public KTVItemDo[] itemDoList;
}
