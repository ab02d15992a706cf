/*
 * Holds one history entry: an int type, a consume amount, a consume count, a sales count, a date
 * and a deal group id, stored as ints and strings. decode fills the entry from an Unarchiver by
 * member id, and the Parcel pair copies it in a fixed order. DealGroupHistoryDoList uses this
 * class's DECODER to decode arrays of entries and its CREATOR to rebuild them from a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupHistoryDo implements Parcelable, Decoding {

    public static final DecodingFactory<DealGroupHistoryDo> DECODER = new DecodingFactory<DealGroupHistoryDo>() {
        public DealGroupHistoryDo[] createArray(int size) {
            return new DealGroupHistoryDo[size];
        }

        public DealGroupHistoryDo createInstance(int type) {
            // Only type code 7747 yields an instance. Any other code yields null.
            if (type == 7747) {
                return new DealGroupHistoryDo();
            }
            return null;
        }
    };

    public static final Creator<DealGroupHistoryDo> CREATOR = new Creator<DealGroupHistoryDo>() {
        public DealGroupHistoryDo createFromParcel(Parcel source) {
            return new DealGroupHistoryDo(source);
        }

        public DealGroupHistoryDo[] newArray(int size) {
            return new DealGroupHistoryDo[size];
        }
    };

    static {
        b.a("b3ee44b33889162241afd3661f66193a");
    }

    public int type;
    public String consumeAmount;
    public int consumeCount;
    public int salesCount;
    public String date;
    public int dealGroupId;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                // A zero or negative id ends decoding. Fields that were not sent keep 0 or null.
                return;
            } else if (memberId == 882) {
                // Members can come in any order, and a later duplicate id replaces the earlier
                // value.
                this.type = decoder.readInt();
            } else if (memberId == 945) {
                this.consumeCount = decoder.readInt();
            } else if (memberId == 24624) {
                this.salesCount = decoder.readInt();
            } else if (memberId == 25582) {
                this.date = decoder.readString();
            } else if (memberId == 28306) {
                this.dealGroupId = decoder.readInt();
            } else if (memberId == 45307) {
                this.consumeAmount = decoder.readString();
            } else {
                // Unrecognised ids are skipped instead of aborting the decode.
                decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, int, int, string, int must match the constructor's reads, because
        // the Parcel stores values by position only.
        dest.writeInt(type);
        dest.writeString(consumeAmount);
        dest.writeInt(consumeCount);
        dest.writeInt(salesCount);
        dest.writeString(date);
        dest.writeInt(dealGroupId);
    }

    public DealGroupHistoryDo() {
    }

    /**
     * Reached through CREATOR, which DealGroupHistoryDoList also calls for each element of its
     * typed array.
     */
    private DealGroupHistoryDo(Parcel in) {
        type = in.readInt();
        consumeAmount = in.readString();
        consumeCount = in.readInt();
        salesCount = in.readInt();
        date = in.readString();
        dealGroupId = in.readInt();
    }
}
