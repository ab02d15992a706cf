/*
 * Describes the status of one ticket or receipt with seven int fields (ids, product type, ticket
 * status and canReverse) and seven string fields (sale dates, last date, price, shop and ticket
 * display data). DECODER creates the instance, and decode maps each known member hash in the
 * archive stream to one field. The Parcelable pair writes and reads all fourteen fields in one
 * fixed sequence of ints and strings.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ReceiptStatusDo implements Parcelable, Decoding {
    static {
        b.a("69f27097e14f4f077d53135c30808ce8");
    }

    public static final DecodingFactory<ReceiptStatusDo> DECODER = new DecodingFactory<ReceiptStatusDo>() {
        public ReceiptStatusDo[] createArray(int i) {
            return new ReceiptStatusDo[i];
        }

        public ReceiptStatusDo createInstance(int i) {
            // Only tag 59322 yields an instance; other tags give null.
            return i == 59322 ? new ReceiptStatusDo() : null;
        }
    };
    public static final Creator<ReceiptStatusDo> CREATOR = new Creator<ReceiptStatusDo>() {
        public ReceiptStatusDo createFromParcel(Parcel parcel) {
            return new ReceiptStatusDo(parcel);
        }

        public ReceiptStatusDo[] newArray(int i) {
            return new ReceiptStatusDo[i];
        }
    };
    public int productType;
    /**
     * canReverse is an int, not a boolean, so whatever int value the stream or Parcel carries is
     * kept as it is.
     */
    public int canReverse;
    public String saleEndDate;
    public String saleBeginDate;
    public String lastDate;
    public String salePrice;
    public String consumeShop;
    public String ticketDisplayName;
    public String ticketNumber;
    public int receiptId;
    public int orderId;
    public int dealGroupId;
    public int dealId;
    public int ticketStatus;

    public int describeContents() {
        return 0;
    }

    /**
     * Fourteen cases map hashes to fields, and each case uses the reader for that field's type. A
     * hash of zero or less ends decoding, and any other unlisted hash has its value skipped.
     * Fields whose hashes never appear keep 0 or null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 17851:
                        this.salePrice = unarchiver.readString();
                        break;
                    // Hash 19571 also names receiptId in ReceiptDetailDo, where it is read as a
                    // string. Here it is read as an int, so each class applies its own type to
                    // that member.
                    case 19571:
                        this.receiptId = unarchiver.readInt();
                        break;
                    case 25128:
                        this.productType = unarchiver.readInt();
                        break;
                    case 28306:
                        this.dealGroupId = unarchiver.readInt();
                        break;
                    case 33941:
                        this.ticketNumber = unarchiver.readString();
                        break;
                    case 37707:
                        this.ticketStatus = unarchiver.readInt();
                        break;
                    case 38828:
                        this.orderId = unarchiver.readInt();
                        break;
                    case 39633:
                        this.saleEndDate = unarchiver.readString();
                        break;
                    case 42179:
                        this.consumeShop = unarchiver.readString();
                        break;
                    case 45125:
                        this.ticketDisplayName = unarchiver.readString();
                        break;
                    case 45906:
                        this.lastDate = unarchiver.readString();
                        break;
                    case 47548:
                        this.canReverse = unarchiver.readInt();
                        break;
                    case 59624:
                        this.saleBeginDate = unarchiver.readString();
                        break;
                    // The largest hash handled, 65281, still fits the 16-bit member hash range,
                    // and like every other case it is reached only because it is positive.
                    case 65281:
                        this.dealId = unarchiver.readInt();
                        break;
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
     * The write sequence is two ints (productType, canReverse), then seven strings, then five ints
     * (receiptId to ticketStatus). The constructor must follow this exact sequence, because
     * reading an int where a string was written would misalign every value after it.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.productType);
        parcel.writeInt(this.canReverse);
        parcel.writeString(this.saleEndDate);
        parcel.writeString(this.saleBeginDate);
        parcel.writeString(this.lastDate);
        parcel.writeString(this.salePrice);
        parcel.writeString(this.consumeShop);
        parcel.writeString(this.ticketDisplayName);
        parcel.writeString(this.ticketNumber);
        parcel.writeInt(this.receiptId);
        parcel.writeInt(this.orderId);
        parcel.writeInt(this.dealGroupId);
        parcel.writeInt(this.dealId);
        parcel.writeInt(this.ticketStatus);
    }

    public ReceiptStatusDo() {
    }

    /**
     * Mirrors writeToParcel field for field. Any field added there needs a matching read at the
     * same position here.
     */
    private ReceiptStatusDo(Parcel parcel) {
        this.productType = parcel.readInt();
        this.canReverse = parcel.readInt();
        this.saleEndDate = parcel.readString();
        this.saleBeginDate = parcel.readString();
        this.lastDate = parcel.readString();
        this.salePrice = parcel.readString();
        this.consumeShop = parcel.readString();
        this.ticketDisplayName = parcel.readString();
        this.ticketNumber = parcel.readString();
        this.receiptId = parcel.readInt();
        this.orderId = parcel.readInt();
        this.dealGroupId = parcel.readInt();
        this.dealId = parcel.readInt();
        this.ticketStatus = parcel.readInt();
    }
}
