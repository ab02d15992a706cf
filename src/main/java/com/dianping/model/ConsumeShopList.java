/*
 * Holds one page of ConsumeShop items with its paging state. It is filled either from the archive
 * stream through decode or from an Android Parcel through the private constructor. DECODER and
 * CREATOR are the two ways to build it, and the parcel path relies on writeToParcel and the
 * constructor using the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeShopList implements Parcelable, Decoding {

    static {
        b.a("e1aba5df1cccb39611ffcab739bd7a99");
    }

    public static final DecodingFactory<ConsumeShopList> DECODER = new DecodingFactory<ConsumeShopList>() {

        @Override
        public ConsumeShopList[] createArray(int size) {
            return new ConsumeShopList[size];
        }

        @Override
        public ConsumeShopList createInstance(int type) {
            // Only this one type code yields an instance; any other code makes the factory return
            // null, so its callers must handle null.
            if (type == 4621) {
                return new ConsumeShopList();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<ConsumeShopList> CREATOR = new Parcelable.Creator<ConsumeShopList>() {

        @Override
        public ConsumeShopList createFromParcel(Parcel in) {
            return new ConsumeShopList(in);
        }

        @Override
        public ConsumeShopList[] newArray(int size) {
            return new ConsumeShopList[size];
        }

    };

    /**
     * 列表信息
     */
    public ConsumeShop[] list;

    /**
     * 是否最后一页
     */
    public boolean isEnd;

    /**
     * 下页起始索引
     */
    public int nextStartIndex;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int seq = decoder.readMemberHash16();
            // A key of zero or below ends the member list. Fields whose keys never arrive keep
            // their Java defaults (null, false, 0).
            if (seq <= 0) {
                break;
            }
            if (seq == 3851) {
                isEnd = decoder.readBoolean();
            } else if (seq == 9370) {
                list = decoder.readArray(ConsumeShop.DECODER);
            } else if (seq == 22275) {
                nextStartIndex = decoder.readInt();
            } else {
                // Unknown keys are skipped rather than rejected, so extra members in the stream do
                // not stop decoding.
                decoder.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (array, flag, index) must match the private constructor, because a Parcel
        // carries no field names.
        dest.writeTypedArray(list, flags);
        dest.writeInt(this.isEnd ? 1 : 0);
        dest.writeInt(this.nextStartIndex);
    }

    public ConsumeShopList() {
    }

    private ConsumeShopList(Parcel in) {
        list = in.createTypedArray(ConsumeShop.CREATOR);
        // Only 1 reads back as true; writeToParcel writes 1 or 0.
        isEnd = (in.readInt() == 1) ? true : false;
        nextStartIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
