/*
 * Holds one grouped settlement detail row: audit type and group type, shop, order count, a
 * has-detail flag, shop name, total amount string, account id, comment and pay plan id. decode
 * sets fields by member hash from the archive stream, and the Parcel pair writes and reads all ten
 * fields in one fixed order. It is the element type of the list decoded by
 * BookSettleGroupDetailRes. Its accountId and payPlanId keys match those in
 * BookSettleGroupDetailReq.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BookSettleGroupDetailDo implements Parcelable, Decoding {
    public static final DecodingFactory<BookSettleGroupDetailDo> DECODER = new DecodingFactory<BookSettleGroupDetailDo>() {
        @Override
        public BookSettleGroupDetailDo[] createArray(int size) {
            return new BookSettleGroupDetailDo[size];
        }

        @Override
        public BookSettleGroupDetailDo createInstance(int type) {
            // Only type id 26848 yields an instance; other ids return null.
            if (type == 26848) {
                return new BookSettleGroupDetailDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<BookSettleGroupDetailDo> CREATOR = new Parcelable.Creator<BookSettleGroupDetailDo>() {
        @Override
        public BookSettleGroupDetailDo createFromParcel(Parcel p) {
            return new BookSettleGroupDetailDo(p);
        }

        @Override
        public BookSettleGroupDetailDo[] newArray(int size) {
            return new BookSettleGroupDetailDo[size];
        }
    };
    public int auditType;
    public int auditGroupType;
    public int shopId;
    public int orderQuantity;
    public boolean hasDetail;
    public String shopName;
    public String totalAmountStr;
    public String accountId;
    public String comment;
    public int payPlanId;

    static {
        b.a("56df9beccb0a3ed7ba66cf6ddf453f37");
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Loops until a hash of zero or less. Unknown members are skipped so later ones still
            // line up, and members not sent keep 0, false or null.
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 0x1E4F:
                    orderQuantity = decoder.readInt();
                    break;

                case 0x795E:
                    shopId = decoder.readInt();
                    break;

                case 0x97A7:
                    // This is the only boolean member: the archive stores it as a boolean, while
                    // the Parcel path below stores it as an int.
                    hasDetail = decoder.readBoolean();
                    break;

                case 0xD683:
                    accountId = decoder.readString();
                    break;

                case 0x6842:
                    totalAmountStr = decoder.readString();
                    break;

                case 0xDB65:
                    auditType = decoder.readInt();
                    break;

                case 0x2D83:
                    shopName = decoder.readString();
                    break;

                case 0x4DE6:
                    payPlanId = decoder.readInt();
                    break;

                case 0x1DE1:
                    comment = decoder.readString();
                    break;

                case 0x2667:
                    auditGroupType = decoder.readInt();
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(auditType);
        out.writeInt(auditGroupType);
        out.writeInt(shopId);
        out.writeInt(orderQuantity);
        // Stored as int 1 or 0. The constructor treats only 1 as true, so any other value read
        // back becomes false.
        out.writeInt(hasDetail ? 1 : 0);
        out.writeString(shopName);
        out.writeString(totalAmountStr);
        out.writeString(accountId);
        out.writeString(comment);
        // payPlanId comes last, after the four strings, even though it is an int. The constructor
        // also reads it last, and moving it on only one side would misread every field from that
        // point on.
        out.writeInt(payPlanId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BookSettleGroupDetailDo() {
    }

    private BookSettleGroupDetailDo(Parcel in) {
        auditType = in.readInt();
        auditGroupType = in.readInt();
        shopId = in.readInt();
        orderQuantity = in.readInt();
        // Only an exact 1 gives true, matching the 1/0 written by writeToParcel.
        hasDetail = in.readInt() == 1;
        shopName = in.readString();
        totalAmountStr = in.readString();
        accountId = in.readString();
        comment = in.readString();
        payPlanId = in.readInt();
    }
}
