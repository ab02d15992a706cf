/*
 * Pairs an array of MarketEffectDo records with a statisticsLastDate string. decode moves them in
 * from an archive stream, and writeToParcel with the private constructor moves them across an
 * Android Parcel. DECODER and CREATOR expose the nested factories that build instances and arrays
 * for those paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MarketEffectListDo implements Parcelable, Decoding {
    public static final DecodingFactory<MarketEffectListDo> DECODER = new DecoderFactory();
    public static final Creator<MarketEffectListDo> CREATOR = new ParcelCreator();
    public MarketEffectDo[] list;
    public String statisticsLastDate;

    static class DecoderFactory implements DecodingFactory<MarketEffectListDo> {
        DecoderFactory() {
        }

        public MarketEffectListDo[] createArray(int count) {
            return new MarketEffectListDo[count];
        }

        public MarketEffectListDo createInstance(int hash) {
            // Returns an object only for hash 24854, otherwise null.
            if (hash == 24854) {
                return new MarketEffectListDo();
            }
            return null;
        }
    }

    static class ParcelCreator implements Creator<MarketEffectListDo> {
        ParcelCreator() {
        }

        public MarketEffectListDo createFromParcel(Parcel parcel) {
            return new MarketEffectListDo(parcel);
        }

        public MarketEffectListDo[] newArray(int size) {
            return new MarketEffectListDo[size];
        }
    }

    static {
        b.a("ed89415b4f066189562e366263031a26");
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Member 9370 fills list through MarketEffectDo.DECODER, and 14039 fills statisticsLastDate.
     * Any other id is skipped. If 9370 never appears, list stays null on a new instance.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 9370:
                    this.list = decoder.readArray(MarketEffectDo.DECODER);
                    break;
                case 14039:
                    this.statisticsLastDate = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The array goes before the date string here and in the constructor. The length prefix
        // written by writeTypedArray tells the reader how many elements come before the string.
        parcel.writeTypedArray(this.list, flags);
        parcel.writeString(this.statisticsLastDate);
    }

    public MarketEffectListDo() {}

    private MarketEffectListDo(Parcel parcel) {
        // Each element is rebuilt with MarketEffectDo.CREATOR, so the array written must hold
        // MarketEffectDo objects or null.
        this.list = parcel.createTypedArray(MarketEffectDo.CREATOR);
        this.statisticsLastDate = parcel.readString();
    }
}
