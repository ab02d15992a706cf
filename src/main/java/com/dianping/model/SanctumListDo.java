/*
 * Holds an array of SanctumItemDo for decoding from an archive or passing through a Parcel. When
 * decoding it delegates each element to SanctumItemDo.DECODER, and when parceling it delegates to
 * SanctumItemDo.CREATOR and writeToParcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SanctumListDo implements Parcelable, Decoding {
    static {
        b.a("08742f8bf612e19b8d8c72657a2ab877");
    }

    public static final DecodingFactory<SanctumListDo> DECODER = new DecodingFactory<SanctumListDo>() {
        @Override
        public SanctumListDo[] createArray(int size) {
            return new SanctumListDo[size];
        }

        @Override
        public SanctumListDo createInstance(int type) {
            if (type == 14757) {
                return new SanctumListDo();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SanctumListDo> CREATOR = new Parcelable.Creator<SanctumListDo>() {
        @Override
        public SanctumListDo createFromParcel(Parcel source) {
            SanctumListDo object = new SanctumListDo();
            // Mirrors writeTypedArray in writeToParcel, so a null array written there comes back
            // as null rather than as an empty array.
            object.itemDoList = source.createTypedArray(SanctumItemDo.CREATOR);
            return object;
        }

        @Override
        public SanctumListDo[] newArray(int size) {
            return new SanctumListDo[size];
        }

    };

    public SanctumItemDo[] itemDoList;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 35015:
                    // readArray receives SanctumItemDo.DECODER, whose createInstance returns an
                    // instance only for its own type code.
                    itemDoList = decoder.readArray(SanctumItemDo.DECODER);
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the length first (or -1 for a null array), then passes flags unchanged to each
        // element's writeToParcel.
        dest.writeTypedArray(itemDoList, flags);

    }



}
