/*
 * Wraps an array of MopaySettleGroupDetailDo records together with nextStartIndex and isEnd.
 * decode builds the array by passing each element to MopaySettleGroupDetailDo.DECODER. The Parcel
 * path nests each element's own writeToParcel and CREATOR inside this class's field order: list,
 * then nextStartIndex, then isEnd.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MopaySettleGroupDetailRes implements Parcelable, Decoding {

    public static final DecodingFactory<MopaySettleGroupDetailRes> DECODER = new DecodingFactory<MopaySettleGroupDetailRes>() {
        public MopaySettleGroupDetailRes[] createArray(int size) {
            return new MopaySettleGroupDetailRes[size];
        }

        public MopaySettleGroupDetailRes createInstance(int type) {
            // Only type code 24287 yields an instance; every other code returns null.
            if (type == 24287) {
                return new MopaySettleGroupDetailRes();
            }
            return null;
        }
    };

    static {
        b.a("fca1d6ac8090db9d91fa91425a2c22c6");
        CREATOR = new Parcelable.Creator<MopaySettleGroupDetailRes>() {
            public MopaySettleGroupDetailRes[] newArray(int size) {
                return new MopaySettleGroupDetailRes[size];
            }

            public MopaySettleGroupDetailRes createFromParcel(Parcel source) {
                return new MopaySettleGroupDetailRes(source);
            }
        };
    }

    public boolean isEnd;
    public MopaySettleGroupDetailDo[] list;
    public int nextStartIndex;
    public static final Parcelable.Creator<MopaySettleGroupDetailRes> CREATOR;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedArray writes each element through that element's writeToParcel. A null list is
        // written as a null marker and comes back as null from createTypedArray.
        dest.writeTypedArray(this.list, flags);
        dest.writeInt(this.nextStartIndex);
        dest.writeInt(this.isEnd ? 1 : 0);
    }

    public MopaySettleGroupDetailRes() {
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        do {
            flag = decoder.readMemberHash16();
            if (flag <= 0) {
                return;
            }
            // Hash 3851 sets isEnd, 9370 sets list and 22275 sets nextStartIndex. Any other hash
            // is skipped.
            if (flag != 3851) {
                if (flag != 9370) {
                    if (flag != 22275) {
                        decoder.skipAnyObject();
                    } else {
                        this.nextStartIndex = decoder.readInt();
                    }
                } else {
                    // Elements are created through MopaySettleGroupDetailDo.DECODER, whose
                    // createInstance only accepts type code 48979.
                    this.list = decoder.readArray(MopaySettleGroupDetailDo.DECODER);
                }
            } else {
                this.isEnd = decoder.readBoolean();
            }
        } while (true);
    }

    private MopaySettleGroupDetailRes(Parcel source) {
        this.list = source.createTypedArray(MopaySettleGroupDetailDo.CREATOR);
        this.nextStartIndex = source.readInt();
        // Only the exact int 1 restores true; any other value gives false.
        this.isEnd = source.readInt() == 1;
    }

}
