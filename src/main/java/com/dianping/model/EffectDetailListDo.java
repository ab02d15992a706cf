/*
 * Wraps a single array of EffectDetailDo entries so that it can be decoded from an Unarchiver
 * stream or passed through an Android Parcel. decode hands each element to EffectDetailDo.DECODER.
 * The Parcel path uses writeTypedArray and createTypedArray with EffectDetailDo.CREATOR, so the
 * element layout lives entirely in EffectDetailDo.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class EffectDetailListDo implements Parcelable, Decoding {
    static {
        b.a("b08d5f006df48f6625a9584c720f6366");
    }

    /**
     * Use this factory to decode a EffectDetailListDo, or a EffectDetailListDo implemented
     * Decoding interface. A total of 1 fields.
     */
    public static final DecodingFactory<EffectDetailListDo> DECODER = new DecodingFactory<EffectDetailListDo>() {
        @Override
        public EffectDetailListDo[] createArray(int size) {
            return new EffectDetailListDo[size];
        }

        @Override
        public EffectDetailListDo createInstance(int index) {
            // Returns a new instance only for 0x3E56, and null for any other index.
            switch (index) {
                case 0x3E56: {
                    return new EffectDetailListDo();
                }
            }
            return null;
        }
    };

    /**
     * Use this creator to create a EffectDetailListDo from a Parcel.
     */
    public static final Parcelable.Creator<EffectDetailListDo> CREATOR = new Parcelable.Creator<EffectDetailListDo>() {
        @Override
        public EffectDetailListDo createFromParcel(Parcel source) {
            return new EffectDetailListDo(source);
        }

        @Override
        public EffectDetailListDo[] newArray(int size) {
            return new EffectDetailListDo[size];
        }
    };

    public EffectDetailDo[] list;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int key = unarchiver.readMemberHash16();
            // The loop ends at the first key of zero or below. Keys other than 0x249A are skipped,
            // so list stays null if the stream never carries it.
            if (key <= 0)
                break;
            switch (key) {
                case 0x249A:
                    // A second 0x249A key would replace the earlier array, not append to it.
                    list = unarchiver.readArray(EffectDetailDo.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int cardFlags) {
        // A null list is written as a marker and comes back null; otherwise each element writes
        // itself with the same flags.
        dest.writeTypedArray(list, cardFlags);
    }

    /**
     * Constructor for DECODER.
     */
    public EffectDetailListDo() {
    }

    /**
     * Constructor for CREATOR.
     */
    private EffectDetailListDo(Parcel source) {
        // The element class's CREATOR rebuilds each entry in the order it was written.
        list = source.createTypedArray(EffectDetailDo.CREATOR);

    }
}
