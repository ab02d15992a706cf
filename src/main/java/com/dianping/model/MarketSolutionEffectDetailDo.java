/*
 * Combines one MarketSolutionDo with an array of MarketEffectDo records. decode builds the nested
 * solution with MarketSolutionDo.DECODER and the array with MarketEffectDo.DECODER. writeToParcel
 * and the private constructor carry both over an Android Parcel: the array as a typed array, and
 * the solution as a Parcelable with its class recorded.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MarketSolutionEffectDetailDo implements Parcelable, Decoding {
    public static final DecodingFactory<MarketSolutionEffectDetailDo> DECODER = new DecoderFactory();
    public static final Creator<MarketSolutionEffectDetailDo> CREATOR = new ParcelCreator();
    public MarketEffectDo[] marketEffectListDos;
    public MarketSolutionDo marketSolutionDo;

    static class DecoderFactory implements DecodingFactory<MarketSolutionEffectDetailDo> {
        DecoderFactory() {
        }

        public MarketSolutionEffectDetailDo[] createArray(int count) {
            return new MarketSolutionEffectDetailDo[count];
        }

        public MarketSolutionEffectDetailDo createInstance(int hash) {
            // Only hash 23950 produces an instance, and other hashes return null.
            if (hash == 23950) {
                return new MarketSolutionEffectDetailDo();
            }
            return null;
        }
    }

    static class ParcelCreator implements Creator<MarketSolutionEffectDetailDo> {
        ParcelCreator() {
        }

        public MarketSolutionEffectDetailDo createFromParcel(Parcel parcel) {
            return new MarketSolutionEffectDetailDo(parcel);
        }

        public MarketSolutionEffectDetailDo[] newArray(int size) {
            return new MarketSolutionEffectDetailDo[size];
        }
    }

    static {
        b.a("6bef2e784120764643b7aaa3b3c3f1f9");
    }

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 17929:
                    // Member 17929 holds the effect array, built one element at a time with
                    // MarketEffectDo.DECODER.
                    this.marketEffectListDos = decoder.readArray(MarketEffectDo.DECODER);
                    break;
                case 33155:
                    // Member 33155 holds the single nested solution, which readObject builds
                    // through MarketSolutionDo.DECODER. Other ids are skipped.
                    this.marketSolutionDo = decoder.readObject(MarketSolutionDo.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedArray(this.marketEffectListDos, flags);
        // writeParcelable stores the class name before the object's own fields, so the reader must
        // be able to load MarketSolutionDo. A null solution is written as a null name and reads
        // back as null.
        parcel.writeParcelable(this.marketSolutionDo, flags);
    }

    public MarketSolutionEffectDetailDo() {}

    private MarketSolutionEffectDetailDo(Parcel parcel) {
        this.marketEffectListDos = parcel.createTypedArray(MarketEffectDo.CREATOR);
        // readParcelable resolves the recorded class name through the loader passed in, here one
        // built for MarketSolutionDo.class, and the result is cast. This read must follow the
        // array read, because writeToParcel wrote the array first.
        this.marketSolutionDo = (MarketSolutionDo) parcel.readParcelable(new SingleClassLoader(MarketSolutionDo.class));
    }
}
