/*
 * Holds one page of deal-list results: an array of ConsumeDealListItem, the index to start the
 * next query from, an end-of-list flag and a title string. The object is filled either from an
 * Unarchiver stream or from a Parcel. decode accepts keyed members in any order. The Parcel path
 * depends on writeToParcel and the private constructor using the same fixed field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeDealList implements Parcelable, Decoding {
    static {
        b.a("cdfe78fe35bb87c1c647dba4600c370f");
    }

    public static final DecodingFactory<ConsumeDealList> DECODER = new DecodingFactory<ConsumeDealList>() {

        public ConsumeDealList[] createArray(int n) {
            return new ConsumeDealList[n];
        }

        public ConsumeDealList createInstance(int n) {
            // Only type code 29339 yields an instance; any other code returns null, so callers
            // must handle a null result.
            if (n == 29339) {
                return new ConsumeDealList();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ConsumeDealList> CREATOR = new Parcelable.Creator<ConsumeDealList>() {

        public ConsumeDealList createFromParcel(Parcel parcel) {
            return new ConsumeDealList(parcel);
        }

        public ConsumeDealList[] newArray(int n) {
            return new ConsumeDealList[n];
        }
    };

    /**
     * 团单列表信息
     */
    public ConsumeDealListItem[] list;
    /**
     * 下次查询起始位置
     */
    public int nextStartIndex;
    /**
     * 是否最后一页
     */
    public boolean isEnd;
    /**
     * 显示文案
     */
    public String titleName;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Each pass reads one integer key, and a key of zero or below ends the object. Keys not
        // matched below are skipped with skipAnyObject, so fields absent from the stream keep
        // their defaults (null, 0, false). A repeated key overwrites the earlier value.
        while (true) {
            int n = unarchiver.readMemberHash16();
            if (n <= 0) {
                break;
            }
            switch (n) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 48321:
                    this.titleName = unarchiver.readString();
                    break;
                case 3851:
                    this.isEnd = unarchiver.readBoolean();
                    break;
                case 9370:
                    // Each element is built through ConsumeDealListItem.DECODER.
                    this.list = unarchiver.readArray(ConsumeDealListItem.DECODER);
                    break;
                case 22275:
                    this.nextStartIndex = unarchiver.readInt();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.titleName);
        out.writeInt(this.nextStartIndex);
        // The boolean travels as an int: true becomes 1, and the constructor maps only 1 back to
        // true.
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeTypedArray(this.list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeDealList() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: title, next index, flag, then list.
     * Reordering either side shifts every later value.
     */
    private ConsumeDealList(Parcel source) {
        titleName = source.readString();
        nextStartIndex = source.readInt();
        isEnd = source.readInt() == 1;
        list = source.createTypedArray(ConsumeDealListItem.CREATOR);
    }
}
