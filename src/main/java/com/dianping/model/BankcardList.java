/*
 * Holds one page of bank card items, together with an end-of-list flag and the start index for the
 * next page. Items are decoded through BankcardItem.DECODER and parcelled through
 * BankcardItem.CREATOR, so each item's own decode and Parcel code runs for every element. decode
 * and the Parcel pair set the same three fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BankcardList implements Parcelable, Decoding {

    static {
        b.a("9bebd5369af7e458168f84138fa6f2b9");
    }

    public static final DecodingFactory<BankcardList> DECODER = new DecodingFactory<BankcardList>() {
        @Override
        public BankcardList[] createArray(int size) {
            return new BankcardList[size];
        }

        public BankcardList createInstance(int type) {
            // Creates an instance only for type code 41009; other codes give null.
            return (type == 41009 ? new BankcardList() : null);
        }

    };

    public static final Creator<BankcardList> CREATOR = new Creator<BankcardList>() {
        @Override
        public BankcardList createFromParcel(final Parcel source) {
            return new BankcardList(source);
        }

        @Override
        public BankcardList[] newArray(final int size) {
            return new BankcardList[size];
        }
    };

    /**
     * 是否是最后一页
     */
    public boolean isEnd;

    /**
     * 下一页的开始位置
     */
    public int nextStartIndex;

    /**
     * 银行卡列表
     */
    public BankcardItem[] list;

    @Override
    public void decode(final Unarchiver decoder) throws ArchiveException {
        // Keys are handled in whatever order they arrive. isEnd stays false, nextStartIndex 0 and
        // list null when their keys are missing.
        while (true) {
            final int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 3851:
                isEnd = decoder.readBoolean();
                break;
            case 9370:
                // The array and each element are created through BankcardItem.DECODER.
                list = decoder.readArray(BankcardItem.DECODER);
                break;
            case 22275:
                nextStartIndex = decoder.readInt();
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
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedArray(this.list, flags);
        // isEnd goes into the Parcel as 1 or 0 between list and nextStartIndex. The constructor
        // reads it back at the same position and treats only 1 as true.
        dest.writeInt(this.isEnd ? 1 : 0);
        dest.writeInt(this.nextStartIndex);
    }

    public BankcardList() {
    }

    private BankcardList(final Parcel in) {
        this.list = in.createTypedArray(BankcardItem.CREATOR);
        this.isEnd = in.readInt() == 1;
        this.nextStartIndex = in.readInt();
    }
}
