/*
 * Describes one receipt entry: deal, shop, order, amount, commission, cost and consumption time.
 * All of these are strings except dealGroupId, which is an int. DECODER creates the empty instance
 * and decode fills it from hash-tagged archive members; ReceiptDetailRes decodes arrays of this
 * type through the same DECODER. As a Parcelable, the nine fields are written and read in one
 * fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ReceiptDetailDo implements Parcelable, Decoding {
    static {
        b.a("30aaa5cce36b5d367ae258e3daa433f6");
    }

    public static final DecodingFactory<ReceiptDetailDo> DECODER = new DecodingFactory<ReceiptDetailDo>() {
        public ReceiptDetailDo[] createArray(int i) {
            return new ReceiptDetailDo[i];
        }

        public ReceiptDetailDo createInstance(int i) {
            // Returns an instance only for tag 43887, and null for any other tag.
            return i == 43887 ? new ReceiptDetailDo() : null;
        }
    };
    /**
     * ReceiptDetailRes relies on this creator to rebuild its typed array from a Parcel.
     */
    public static final Creator<ReceiptDetailDo> CREATOR = new Creator<ReceiptDetailDo>() {
        public ReceiptDetailDo createFromParcel(Parcel parcel) {
            return new ReceiptDetailDo(parcel);
        }

        public ReceiptDetailDo[] newArray(int i) {
            return new ReceiptDetailDo[i];
        }
    };
    public String commission;
    public String cost;
    public int dealGroupId;
    public String orderIdStr;
    public String amountStr;
    public String shopName;
    public String consumeTimeStr;
    public String dealName;
    public String receiptId;

    public int describeContents() {
        return 0;
    }

    /**
     * A switch on the member hash picks the field, and each case reads one value with the reader
     * that matches that field's type. The loop ends at the first hash that is not positive,
     * leaving unseen fields at null or 0.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 7029:
                        this.dealName = unarchiver.readString();
                        break;
                    // Hash 11651 maps to shopName here and also in ReceiptInfo.
                    case 11651:
                        this.shopName = unarchiver.readString();
                        break;
                    case 16474:
                        this.commission = unarchiver.readString();
                        break;
                    case 19571:
                        this.receiptId = unarchiver.readString();
                        break;
                    case 34338:
                        this.orderIdStr = unarchiver.readString();
                        break;
                    case 35063:
                        this.consumeTimeStr = unarchiver.readString();
                        break;
                    case 35686:
                        this.amountStr = unarchiver.readString();
                        break;
                    // dealGroupId is the only member read as an int; all the others in this switch
                    // are strings.
                    case 39452:
                        this.dealGroupId = unarchiver.readInt();
                        break;
                    case 45027:
                        this.cost = unarchiver.readString();
                        break;
                    // Any unlisted hash has its value skipped, so the next read starts at the
                    // following member.
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * This write order is the order the Parcel constructor reads in. A new field has to be added
     * at the same position in both places.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.commission);
        parcel.writeString(this.cost);
        // The int dealGroupId sits third, between cost and orderIdStr, and must stay in that slot
        // on both sides so that the string reads around it line up.
        parcel.writeInt(this.dealGroupId);
        parcel.writeString(this.orderIdStr);
        parcel.writeString(this.amountStr);
        parcel.writeString(this.shopName);
        parcel.writeString(this.consumeTimeStr);
        parcel.writeString(this.dealName);
        parcel.writeString(this.receiptId);
    }

    public ReceiptDetailDo() {
    }

    private ReceiptDetailDo(Parcel parcel) {
        this.commission = parcel.readString();
        this.cost = parcel.readString();
        this.dealGroupId = parcel.readInt();
        this.orderIdStr = parcel.readString();
        this.amountStr = parcel.readString();
        this.shopName = parcel.readString();
        this.consumeTimeStr = parcel.readString();
        this.dealName = parcel.readString();
        this.receiptId = parcel.readString();
    }
}
