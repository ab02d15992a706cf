/*
 * Carries a title and two totals, all three held as strings, filled either from an archive stream
 * by decode or from a Parcel through CREATOR. DECODER creates instances only for its one type code
 * and leaves the field filling to decode. writeToParcel and createFromParcel must keep the same
 * three-string order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SanctumItemDo implements Parcelable, Decoding {
    static {
        b.a("ea1c964958da58f6b1dbc7733fe1f5cc");
    }

    public static final DecodingFactory<SanctumItemDo> DECODER = new DecodingFactory<SanctumItemDo>() {
        @Override
        public SanctumItemDo[] createArray(int size) {
            return new SanctumItemDo[size];
        }

        @Override
        public SanctumItemDo createInstance(int type) {
            // Only this type code maps to SanctumItemDo; any other returns null.
            if (type == 12650) {
                return new SanctumItemDo();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SanctumItemDo> CREATOR = new Parcelable.Creator<SanctumItemDo>() {
        @Override
        public SanctumItemDo createFromParcel(Parcel source) {
            SanctumItemDo object = new SanctumItemDo();
            // totalMoney and totalCount are strings on both paths, so no numeric parsing or
            // rounding happens here. Because all three fields are strings, reordering these reads
            // against writeToParcel would silently swap values instead of failing.
            object.totalMoney = source.readString();
            object.totalCount = source.readString();
            object.title = source.readString();
            return object;
        }

        @Override
        public SanctumItemDo[] newArray(int size) {
            return new SanctumItemDo[size];
        }

    };

    public String totalMoney;

    public String totalCount;

    public String title;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Unknown keys go to skipAnyObject so extra members in the stream do not stop
            // decoding; a key of zero or less ends it.
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 53306:
                    totalMoney = decoder.readString();
                    break;
                case 34674:
                    totalCount = decoder.readString();
                    break;
                case 14057:
                    title = decoder.readString();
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
        dest.writeString(totalMoney);
        dest.writeString(totalCount);
        dest.writeString(title);

    }



}
