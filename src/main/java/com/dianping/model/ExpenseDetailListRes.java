/*
 * Carries one page of ExpenseDetailDo records with paging state (nextStartIndex and the isEnd
 * flag), and can be decoded from an Unarchiver stream or copied through an Android Parcel. decode
 * hands each element to ExpenseDetailDo.DECODER, and the Parcel path relies on ExpenseDetailDo's
 * writeToParcel and CREATOR. Its Parcel order (nextStartIndex, isEnd, list) differs from
 * DealGroupSaleDoList's even though the fields match, so the two layouts are not interchangeable.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ExpenseDetailListRes  implements Parcelable, Decoding {

    static {
        b.a("8a29d048f22ddec310112ade08b79de7");
    }

    /**
     * Use this factory to decode a ExpenseDetailListRes, or a ExpenseDetailListRes implemented Decoding interface.
     * A total of 3 fields.
     */
    public static final DecodingFactory<ExpenseDetailListRes> DECODER = new DecodingFactory<ExpenseDetailListRes>() {
        @Override
        public ExpenseDetailListRes[] createArray(int size) {
            return new ExpenseDetailListRes[size];
        }

        @Override
        public ExpenseDetailListRes createInstance(int index) {
            // Returns a new instance only for index 0x8cb4, and null for anything else.
            switch (index) {
                case 0x8cb4 :{
                    return new ExpenseDetailListRes();
                }
            }
            return null;
        }
    };

    /**
     * Use this creator to create a ExpenseDetailListRes from a Parcel.
     */
    public static final Parcelable.Creator<ExpenseDetailListRes> CREATOR = new Parcelable.Creator<ExpenseDetailListRes>() {

        @Override
        public ExpenseDetailListRes[] newArray(int size) {
            return new ExpenseDetailListRes[size];
        }

        @Override
        public ExpenseDetailListRes createFromParcel(Parcel source) {
            return new ExpenseDetailListRes(source);
        }
    };


    public int nextStartIndex;
    public boolean isEnd;
    public ExpenseDetailDo[] list;


    /* (non-Javadoc)
         * @see com.dianping.archive.Decoding#decode(com.dianping.archive.Unarchiver)
         */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Keys are read until one is zero or below. A stream that omits 0x0f0b leaves isEnd
            // false, and one that omits 0x5703 leaves nextStartIndex at 0.
            int key = unarchiver.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 0x5703 : {
                    this.nextStartIndex = unarchiver.readInt();
                    break;
                }
                case 0x0f0b : {
                    // The stream supplies this flag through readBoolean, while the Parcel side
                    // stores the same flag as an int.
                    this.isEnd = unarchiver.readBoolean();
                    break;
                }
                case 0x249a : {
                    this.list = unarchiver.readArray(ExpenseDetailDo.DECODER);
                    break;
                }
                default:
                    // Skipping keeps the stream positioned at the next key when it carries members
                    // this class does not read.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.nextStartIndex);
        // true is written as 1 and false as 0, and the constructor maps only 1 back to true.
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeTypedArray(this.list, flags);
    }


    /**
     * Constructor for DECODER.
     */
    public ExpenseDetailListRes() {
    }

    /**
     * Constructor for CREATOR.
     */
    private ExpenseDetailListRes(Parcel in) {
        // Reads nextStartIndex, then isEnd, then list, the same order as writeToParcel. Swapping
        // the first two would turn the index into the flag and the flag into the index.
        this.nextStartIndex = in.readInt();
        this.isEnd = in.readInt() == 1;
        this.list = in.createTypedArray(ExpenseDetailDo.CREATOR);
    }
}
