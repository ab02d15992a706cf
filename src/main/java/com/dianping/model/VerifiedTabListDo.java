/*
 * Wraps an array of VerifiedTabDo that is either decoded from the archive format or carried across
 * an Android Parcel. decode loops over keys until it gets a non-positive one. It reads the array
 * through VerifiedTabDo.DECODER, so each element is built and filled by that class's own decode,
 * and skips any other key. Parceling writes the array as a typed array, and the private
 * constructor rebuilds it with VerifiedTabDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class VerifiedTabListDo implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.register("3c21ebd9f5b595b888c57223dac285da");
    }
    public VerifiedTabDo[] list;

    public static final ArchiveFactory<VerifiedTabListDo> DECODER = new ArchiveFactory<VerifiedTabListDo>() {
        @Override
        public VerifiedTabListDo[] createArray(int size) {
            return new VerifiedTabListDo[size];
        }

        @Override
        public VerifiedTabListDo createInstance(int typeKey) {
            // Only type key 46955 creates an instance; every other type key returns null.
            if (typeKey == 46955) {
                return new VerifiedTabListDo();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<VerifiedTabListDo> CREATOR = new Parcelable.Creator<VerifiedTabListDo>() {

        @Override
        public VerifiedTabListDo createFromParcel(Parcel parcel) {
            return new VerifiedTabListDo(parcel);
        }

        @Override
        public VerifiedTabListDo[] newArray(int size) {
            return new VerifiedTabListDo[size];
        }

    };

    @Override
    public void decode(ArchiveDecoder filter) throws ArchiveException {
        while (true) {
            int key = filter.nextKey();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 9370:
                    // If key 9370 appears twice, the later array replaces the earlier one; if it
                    // never appears, list stays null.
                    list = filter.readArray(VerifiedTabDo.DECODER);
                    break;
                default:
                    filter.skipAny();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must match createTypedArray in the parcel constructor
        parcel.writeTypedArray(list, flags);
    }

    public VerifiedTabListDo() {
    }

    private VerifiedTabListDo(Parcel parcel) {
        // writeTypedArray records the length, or -1 for a null array, plus a marker for each null
        // element, so a null list or null entries come back as null here.
        list = parcel
            .createTypedArray(VerifiedTabDo.CREATOR);
    }
}
