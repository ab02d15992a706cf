/*
 * Holds the result of a pay-order call: tokens, trade number, order id, page titles, product code,
 * a redirect flag, and a code with a message. decode fills all eleven fields from an Unarchiver by
 * member key and skips unknown keys. writeToParcel and the private constructor move the same
 * eleven values through a Parcel in one fixed order. DECODER builds instances only for type code
 * 21495.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisPayOrderResult implements Parcelable, Decoding {

    static {
        b.a("8f5b88ce82f29a9f708c9991b8ae5416");
    }

    public static final DecodingFactory<IrisPayOrderResult> DECODER =
            new DecodingFactory<IrisPayOrderResult>() {

                @Override
                public IrisPayOrderResult[] createArray(int size) {
                    return new IrisPayOrderResult[size];
                }

                @Override
                public IrisPayOrderResult createInstance(int type) {
                    // Only type code 21495 produces an instance; every other code returns null.
                    if (type == 21495) {
                        return new IrisPayOrderResult();
                    }
                    return null;
                }

            };

    public static final Creator<IrisPayOrderResult> CREATOR =
            new Creator<IrisPayOrderResult>() {

                @Override
                public IrisPayOrderResult createFromParcel(Parcel in) {
                    return new IrisPayOrderResult(in);
                }

                @Override
                public IrisPayOrderResult[] newArray(int size) {
                    return new IrisPayOrderResult[size];
                }
            };

    public String cToken;

    public String tradeNo;

    public int orderId;

    public String pageTitle;

    public String orderInfoTitle;

    /**
     * Stored as an int, not a boolean, on both the archive and parcel paths, so values other than
     * 0 and 1 pass through unchanged.
     */
    public int needReservePreviousPages;

    public int productCode;

    public String payToken;

    /**
     * The only boolean here; the archive reads it with readBoolean, while the parcel stores it as
     * an int.
     */
    public boolean needRedirect;

    public int code;

    public String msg;

    public IrisPayOrderResult() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Eleven values go out in this order; the constructor reads the same sequence, and moving
        // any line in one method without the other shifts every later field.
        out.writeString(this.cToken);
        out.writeString(this.tradeNo);
        out.writeInt(this.orderId);
        out.writeString(this.pageTitle);
        out.writeString(this.orderInfoTitle);
        out.writeInt(this.needReservePreviousPages);
        out.writeInt(this.productCode);
        out.writeString(this.payToken);
        // Parcel has no boolean write here, so true is written as 1 and false as 0.
        out.writeInt(this.needRedirect ? 1 : 0);
        out.writeInt(this.code);
        out.writeString(this.msg);
    }

    private IrisPayOrderResult(Parcel in) {
        this.cToken = in.readString();
        this.tradeNo = in.readString();
        this.orderId = in.readInt();
        this.pageTitle = in.readString();
        this.orderInfoTitle = in.readString();
        this.needReservePreviousPages = in.readInt();
        this.productCode = in.readInt();
        this.payToken = in.readString();
        // Only 1 reads back as true; 0, and any other int, gives false, which matches the 1/0
        // written above.
        this.needRedirect = in.readInt() == 1;
        this.code = in.readInt();
        this.msg = in.readString();
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int memberId;
        // Loops until readMemberHash16 returns zero or less. Members may come in any order, a
        // repeated key overwrites, and a missing key leaves null, 0 or false.
        while (true) {
            memberId = unarchiver.readMemberHash16();
            if (!(memberId <= 0)) {
                switch (memberId) {
                    case 36133:
                        this.productCode = unarchiver.readInt();
                        break;
                    case 29973:
                        // readBoolean is used only for this key, and each of the other ten keys
                        // reads a string or an int that matches its field type.
                        this.needRedirect = unarchiver.readBoolean();
                        break;
                    case 62137:
                        this.payToken = unarchiver.readString();
                        break;
                    case 39784:
                        this.pageTitle = unarchiver.readString();
                        break;
                    case 8749:
                        this.code = unarchiver.readInt();
                        break;
                    case 26916:
                        this.needReservePreviousPages = unarchiver.readInt();
                        break;
                    case 12128:
                        this.msg = unarchiver.readString();
                        break;
                    case 59836:
                        this.tradeNo = unarchiver.readString();
                        break;
                    case 29925:
                        this.orderInfoTitle = unarchiver.readString();
                        break;
                    case 38828:
                        this.orderId = unarchiver.readInt();
                        break;
                    case 3166:
                        this.cToken = unarchiver.readString();
                        break;
                    // Unknown keys are skipped whole so that decoding continues with the next
                    // member.
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

}
