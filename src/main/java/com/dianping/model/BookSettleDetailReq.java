/*
 * Carries the two int parameters of a settle-detail request, a voucher id and a trade type,
 * readable from an archive stream or a Parcel. The decode keys for these two members are the same
 * ones BookSettleDo uses, so one payload shape fills the shared fields of both classes.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BookSettleDetailReq implements Parcelable, Decoding {
    public static final DecodingFactory<BookSettleDetailReq> DECODER = new DecodingFactory<BookSettleDetailReq>() {
        @Override
        public BookSettleDetailReq[] createArray(int size) {
            return new BookSettleDetailReq[size];
        }

        @Override
        public BookSettleDetailReq createInstance(int type) {
            // Only type id 51106 yields an instance; any other id returns null.
            if (type == 51106) {
                return new BookSettleDetailReq();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<BookSettleDetailReq> CREATOR = new Parcelable.Creator<BookSettleDetailReq>() {
        @Override
        public BookSettleDetailReq createFromParcel(Parcel p) {
            return new BookSettleDetailReq(p);
        }

        @Override
        public BookSettleDetailReq[] newArray(int size) {
            return new BookSettleDetailReq[size];
        }
    };
    public int voucherId;
    public int tradeType;

    static {
        b.a("a58fe71fd2f69ef3626f2d1d03c83617");
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Hashes may arrive in any order; the switch assigns by hash, not by position, and
            // anything unrecognised is skipped.
            int index = decoder.readMemberHash16();
            // Zero or negative ends the member list, and fields never sent stay 0.
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 0x71f8:
                    voucherId = decoder.readInt();
                    break;

                case 0x66CC:
                    tradeType = decoder.readInt();
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // voucherId goes first and tradeType second, matching the Parcel constructor. Both are
        // ints, so swapping them on one side would not fail; it would silently exchange the two
        // values.
        out.writeInt(voucherId);
        out.writeInt(tradeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BookSettleDetailReq() {
    }

    private BookSettleDetailReq(Parcel in) {
        voucherId = in.readInt();
        tradeType = in.readInt();
    }
}
