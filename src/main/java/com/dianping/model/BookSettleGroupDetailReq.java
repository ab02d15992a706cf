/*
 * Carries the parameters of a grouped-detail request: an account id string, a pay plan id and a
 * page group type. The account id and pay plan id use the same decode keys as
 * BookSettleGroupDetailDo and BookSettleListReq. Parcel writing and reading follow one fixed
 * order: accountId, payPlanId, pageGroupType.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BookSettleGroupDetailReq implements Parcelable, Decoding {
    public static final DecodingFactory<BookSettleGroupDetailReq> DECODER = new DecodingFactory<BookSettleGroupDetailReq>() {
        @Override
        public BookSettleGroupDetailReq[] createArray(int size) {
            return new BookSettleGroupDetailReq[size];
        }

        @Override
        public BookSettleGroupDetailReq createInstance(int type) {
            // Only type id 4272 yields an instance; other ids return null.
            if (type == 4272) {
                return new BookSettleGroupDetailReq();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<BookSettleGroupDetailReq> CREATOR = new Parcelable.Creator<BookSettleGroupDetailReq>() {
        @Override
        public BookSettleGroupDetailReq createFromParcel(Parcel p) {
            return new BookSettleGroupDetailReq(p);
        }

        @Override
        public BookSettleGroupDetailReq[] newArray(int size) {
            return new BookSettleGroupDetailReq[size];
        }
    };
    public String accountId;
    public int payPlanId;
    public int pageGroupType;

    static {
        b.a("3a253edb8f325f2322684b68d0dd1872");
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Stops at a hash of zero or less; accountId stays null if that member never comes.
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

                case 0xDB27:
                    // pageGroupType has its own key, distinct from the auditGroupType key in
                    // BookSettleGroupDetailDo, so the two are not interchangeable when decoding.
                    pageGroupType = decoder.readInt();
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The string comes first here, unlike BookSettleListReq where shopId leads, so each class
        // must be read back with its own constructor.
        out.writeString(accountId);
        out.writeInt(payPlanId);
        out.writeInt(pageGroupType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BookSettleGroupDetailReq() {
    }

    private BookSettleGroupDetailReq(Parcel in) {
        accountId = in.readString();
        payPlanId = in.readInt();
        pageGroupType = in.readInt();
    }
}
