/*
 * Carries the filter for a settlement list request: a shop id, an account id string and a pay plan
 * id. Each uses the same decode key as the field of the same name in BookSettleDo,
 * BookSettleGroupDetailDo or BookSettleGroupDetailReq. The Parcel order is shopId, accountId,
 * payPlanId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BookSettleListReq implements Parcelable, Decoding {
    public static final DecodingFactory<BookSettleListReq> DECODER = new DecodingFactory<BookSettleListReq>() {
        @Override
        public BookSettleListReq[] createArray(int size) {
            return new BookSettleListReq[size];
        }

        @Override
        public BookSettleListReq createInstance(int type) {
            // Only type id 37868 yields an instance; other ids return null.
            if (type == 37868) {
                return new BookSettleListReq();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<BookSettleListReq> CREATOR = new Parcelable.Creator<BookSettleListReq>() {
        @Override
        public BookSettleListReq createFromParcel(Parcel p) {
            return new BookSettleListReq(p);
        }

        @Override
        public BookSettleListReq[] newArray(int size) {
            return new BookSettleListReq[size];
        }
    };
    public int shopId;
    public String accountId;
    public int payPlanId;

    static {
        b.a("d75fdcf2c889606bc038480f87c8f6c3");
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Reads members until a hash of zero or less, setting fields by hash and skipping
            // unknown ones. Ints that are not sent stay 0, and accountId stays null.
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 0xD683:
                    accountId = decoder.readString();
                    break;

                case 0x4DE6:
                    payPlanId = decoder.readInt();
                    break;

                case 0x795E:
                    shopId = decoder.readInt();
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null, so a missing accountId is carried across and read back as null
        // by readString.
        out.writeInt(shopId);
        out.writeString(accountId);
        out.writeInt(payPlanId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BookSettleListReq() {
    }

    private BookSettleListReq(Parcel in) {
        // Reads int, string, int: the same sequence writeToParcel wrote. A change to one side must
        // be made to the other.
        shopId = in.readInt();
        accountId = in.readString();
        payPlanId = in.readInt();
    }
}
