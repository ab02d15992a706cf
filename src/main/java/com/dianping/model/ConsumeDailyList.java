/*
 * Holds an array of ConsumeDailyListItem with an isEnd flag and a nextStartIndex, read from an
 * archive stream or moved through a Parcel. decode() fills the fields by member hash on an
 * instance from DECODER. writeToParcel and the private constructor use the order nextStartIndex,
 * isEnd, list. Missing members leave 0, false, or a null list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeDailyList implements Parcelable, Decoding {
    static {
        b.a("f01fd22a2ce895a5f4a7e827dfbe1b9f");
    }

    public static final DecodingFactory<ConsumeDailyList> DECODER = new DecodingFactory<ConsumeDailyList>() {
        public ConsumeDailyList[] createArray(int size) {
            return new ConsumeDailyList[size];
        }

        public ConsumeDailyList createInstance(int type) {
            // Returns a new instance only for type code 56786, otherwise null.
            if (type == 56786) {
                return new ConsumeDailyList();
            }

            return null;
        }
    };
    public static final Parcelable.Creator<ConsumeDailyList> CREATOR = new Parcelable.Creator<ConsumeDailyList>() {
        public ConsumeDailyList createFromParcel(Parcel in) {
            return new ConsumeDailyList(in);
        }

        public ConsumeDailyList[] newArray(int size) {
            return new ConsumeDailyList[size];
        }
    };

    public int nextStartIndex;
    public boolean isEnd;
    public ConsumeDailyListItem[] list;

    public ConsumeDailyList() {
    }

    /**
     * Reads hashes until one is zero or negative. The three known hashes set their fields in any
     * arrival order, and any other member is skipped without storing.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();

            if (hash16 > 0) {
                switch (hash16) {
                    default:
                        unarchiver.skipAnyObject();
                        break;
                    case 3851:
                        this.isEnd = unarchiver.readBoolean();
                        break;
                    case 9370:
                        this.list = unarchiver.readArray(ConsumeDailyListItem.DECODER);
                        break;
                    case 22275:
                        this.nextStartIndex = unarchiver.readInt();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Must mirror writeToParcel: an int, the boolean as an int, then the typed array. Any stored
     * value other than 1 reads as false.
     */
    private ConsumeDailyList(Parcel in) {
        this.nextStartIndex = in.readInt();
        this.isEnd = (in.readInt() == 1);
        this.list = in.createTypedArray(ConsumeDailyListItem.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nextStartIndex);
        // isEnd goes out as 1 or 0 so the == 1 test on the read side restores it.
        dest.writeInt(this.isEnd ? 1 : 0);
        dest.writeTypedArray(this.list, flags);
    }
}
