/*
 * Pairs a market effect list with the accurate market solution it belongs to, and carries both
 * through archive decoding and Android parcels. decode hands each nested object to that type's own
 * DECODER. The parcel path nests each object with writeParcelable and readParcelable. Either field
 * stays null when the stream omits it.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AccuSolutionEffectDetailDo implements Parcelable, Decoding {

    static {
        b.a("37563dcbb054f5c30d58928e42e7e2c3");
    }

    public static final DecodingFactory<AccuSolutionEffectDetailDo> DECODER = new DecodingFactory<AccuSolutionEffectDetailDo>() {

        @Override
        public AccuSolutionEffectDetailDo[] createArray(int size) {
            return new AccuSolutionEffectDetailDo[size];
        }

        @Override
        public AccuSolutionEffectDetailDo createInstance(int type) {
            // Only tag 19026 yields an instance; any other tag returns null.
            if (type == 19026) {
                return new AccuSolutionEffectDetailDo();
            } else {
                return null;
            }
        }

    };


    public MarketEffectListDo marketEffectListDo;

    public AccuSolutionDo accurateMarketSolutionDo;

    public static final Parcelable.Creator<AccuSolutionEffectDetailDo> CREATOR = new Parcelable.Creator<AccuSolutionEffectDetailDo>() {
        @Override
        public AccuSolutionEffectDetailDo createFromParcel(Parcel source) {
            return new AccuSolutionEffectDetailDo(source);
        }

        @Override
        public AccuSolutionEffectDetailDo[] newArray(int size) {
            return new AccuSolutionEffectDetailDo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public AccuSolutionEffectDetailDo() {}

    private AccuSolutionEffectDetailDo(Parcel in) {
        // Matches writeToParcel's order, marketEffectListDo first and then
        // accurateMarketSolutionDo. Each read gets a loader built for that one class.
        marketEffectListDo = in.readParcelable(new SingleClassLoader(MarketEffectListDo.class));
        accurateMarketSolutionDo = in.readParcelable(new SingleClassLoader(AccuSolutionDo.class));
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int hash = archiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 24854:
                    // readObject hands the nested bytes to MarketEffectListDo.DECODER, which then
                    // runs that class's own decode loop.
                    marketEffectListDo = archiver.readObject(MarketEffectListDo.DECODER);
                    break;
                case 36513:
                    accurateMarketSolutionDo = archiver.readObject(AccuSolutionDo.DECODER);
                    break;
                // Skips members with no matching hash so the stream position stays correct.
                default:
                    archiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name with the contents, and readParcelable in the
        // private constructor needs that name to rebuild each object. A null field is written as a
        // null marker and read back as null.
        dest.writeParcelable(marketEffectListDo, flags);
        dest.writeParcelable(accurateMarketSolutionDo, flags);
    }
}
