/*
 * Holds paging state for a list of QR receipt deal checks. It stores the total record count, the
 * start index, whether the end is reached, the next start index, a message for an empty result and
 * a query id. It extends ResultList, but its writeToParcel, Parcel constructor and decode handle
 * only the six fields declared here. decode reads tagged archive members, while the Parcel methods
 * copy the fields in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class QRReceiptCheckDealInfoList extends ResultList {

    static {
        b.a("cbf15fb546872281251b1a66191fa472");
    }

    public static final DecodingFactory<QRReceiptCheckDealInfoList> DECODER = new DecodingFactory<QRReceiptCheckDealInfoList>() {
        public QRReceiptCheckDealInfoList[] createArray(int len) {
            return (new QRReceiptCheckDealInfoList[len]);
        }

        // Only type code 27850 yields an instance; other codes return null.
        public QRReceiptCheckDealInfoList createInstance(int type) {
            if (type == 27850) {
                return new QRReceiptCheckDealInfoList();
            } else {
                return null;
            }
        }
    };
    public int recordCount;
    public int startIndex;
    public boolean isEnd;
    public int nextStartIndex;
    public String emptyMsg;
    public String queryID;
    public static final Parcelable.Creator<QRReceiptCheckDealInfoList> CREATOR = new Parcelable.Creator<QRReceiptCheckDealInfoList>() {

        @Override
        public QRReceiptCheckDealInfoList createFromParcel(Parcel source) {
            return new QRReceiptCheckDealInfoList(source);
        }

        @Override
        public QRReceiptCheckDealInfoList[] newArray(int size) {
            return new QRReceiptCheckDealInfoList[size];
        }
    };

    public QRReceiptCheckDealInfoList() {
    }

    /**
     * Reads fields in the order writeToParcel writes them, with isEnd carried as an int.
     */
    private QRReceiptCheckDealInfoList(Parcel in) {
        this.recordCount = in.readInt();
        this.startIndex = in.readInt();
        // Any stored value other than 1 reads as false. True is written as 1 and comes back true;
        // false is written as 0 and comes back false.
        this.isEnd = (in.readInt() == 1);
        this.nextStartIndex = in.readInt();
        this.emptyMsg = in.readString();
        this.queryID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recordCount);
        dest.writeInt(this.startIndex);
        dest.writeInt((this.isEnd ? 1 : 0));
        dest.writeInt(this.nextStartIndex);
        dest.writeString(this.emptyMsg);
        dest.writeString(this.queryID);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Loops over member hashes until one is zero or below. Here isEnd is read with
        // readBoolean, unlike the int form used on the Parcel path, and unknown members are
        // skipped.
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }

            switch (memberHash) {
                case 3851:
                    this.isEnd = unarchiver.readBoolean();
                    break;
                case 6013:
                    this.recordCount = unarchiver.readInt();
                    break;
                case 11655:
                    this.queryID = unarchiver.readString();
                    break;
                case 22275:
                    this.nextStartIndex = unarchiver.readInt();
                    break;
                case 42085:
                    this.emptyMsg = unarchiver.readString();
                    break;
                case 43620:
                    this.startIndex = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }
}
