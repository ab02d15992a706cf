/*
 * Holds an array of IrisPair entries and moves it between two formats: decode fills it from an
 * archive stream through the Unarchiver, and the Parcelable side writes and rebuilds it through an
 * Android Parcel. DECODER creates instances for the archive reader, and CREATOR sends parcel reads
 * to the private constructor, which must read back what writeToParcel wrote.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisRegionList implements Parcelable, Decoding {

    static {
        b.a("9d2afb4a8a361d53ffcdcf4a44b4a171");
    }

    public static final DecodingFactory<IrisRegionList> DECODER = new DecodingFactory<IrisRegionList>() {
        @Override
        public IrisRegionList[] createArray(int size) {
            return new IrisRegionList[size];
        }

        @Override
        public IrisRegionList createInstance(int type) {
            // Only type tag 47903 yields a new instance; any other tag returns null.
            if (type == 47903) {
                return new IrisRegionList();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<IrisRegionList> CREATOR = new Parcelable.Creator<IrisRegionList>() {
        @Override
        public IrisRegionList createFromParcel(Parcel parcel) {
            return new IrisRegionList(parcel);
        }

        @Override
        public IrisRegionList[] newArray(int size) {
            return new IrisRegionList[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member keys until a key of zero or less ends the object. Key 9370 fills list with
        // elements decoded through IrisPair.DECODER. If the stream lacks that member, list keeps
        // its previous value, which is null on a fresh instance.
        for (int key = unarchiver.readMemberHash16(); key > 0; key = unarchiver.readMemberHash16()) {
            switch(key) {
            case 9370:
                this.list = unarchiver.readArray(IrisPair.DECODER);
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
        parcel.writeTypedArray(this.list, flags);
    }

    public IrisRegionList() {
    }

    private IrisRegionList(Parcel parcel) {
        this.list = parcel.createTypedArray(IrisPair.CREATOR);
    }

    /**
     * 习惯选择的地域列表
     * 
     * <p>
     * Type: IrisPair[]
     */
    public IrisPair[] list;
}
