/*
 * Wraps an array of ConsumeTypeInfo. decode fills it by passing ConsumeTypeInfo.DECODER to the
 * archive reader, and the parcel path uses ConsumeTypeInfo.CREATOR. Each element is therefore
 * built by that class's own decode or parcel constructor.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeTypeInfoList implements Parcelable, Decoding {

    static {
        b.a("ef960a78221643482160d4bb1ab38fa2");
    }

    public static final DecodingFactory<ConsumeTypeInfoList> DECODER = new DecodingFactory<ConsumeTypeInfoList>() {

        @Override
        public ConsumeTypeInfoList[] createArray(int size) {
            return new ConsumeTypeInfoList[size];
        }

        @Override
        public ConsumeTypeInfoList createInstance(int type) {
            // Type codes other than this one make the factory return null.
            if (type == 12152) {
                return new ConsumeTypeInfoList();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<ConsumeTypeInfoList> CREATOR = new Parcelable.Creator<ConsumeTypeInfoList>() {

        @Override
        public ConsumeTypeInfoList createFromParcel(Parcel in) {
            return new ConsumeTypeInfoList(in);
        }

        @Override
        public ConsumeTypeInfoList[] newArray(int size) {
            return new ConsumeTypeInfoList[size];
        }

    };

    /**
     * 列表
     */
    public ConsumeTypeInfo[] list;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int seq = decoder.readMemberHash16();
            if (seq <= 0) {
                break;
            }
            if (seq == 9370) {
                // A repeated list key replaces the whole array rather than appending to it.
                list = decoder.readArray(ConsumeTypeInfo.DECODER);
            } else {
                // Unknown members are skipped, so the list key is found wherever it appears in the
                // stream.
                decoder.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker that createTypedArray turns back into null, so an
        // absent list stays absent after the round trip.
        dest.writeTypedArray(list, flags);
    }

    public ConsumeTypeInfoList() {
    }

    private ConsumeTypeInfoList(Parcel in) {
        list = in.createTypedArray(ConsumeTypeInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
