/*
 * Pairs a total receipt count with one nested MPSimpleDealInfo, decoded from the archive stream or
 * carried through a Parcel. decode dispatches on member tags and hands the nested object to
 * MPSimpleDealInfo.DECODER. The parcel form is positional: the count comes first and the nested
 * object second, in writeToParcel and in the private constructor alike.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class QRReceiptCheckDealInfo implements Parcelable, ArchiveDecodable {

    static {
        PaladinResources.record("bb822378bf88c9de33f4506af89fbd86");
    }

    public static final ArchiveFactory<QRReceiptCheckDealInfo> DECODER = new ArchiveFactory<QRReceiptCheckDealInfo>() {
        @Override
        public QRReceiptCheckDealInfo[] createArray(int size) {
            return new QRReceiptCheckDealInfo[size];
        }

        @Override
        public QRReceiptCheckDealInfo createInstance(int type) {
            // Returns null for any type other than the matching one.
            if (type == 44763) {
                return new QRReceiptCheckDealInfo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<QRReceiptCheckDealInfo> CREATOR = new Parcelable.Creator<QRReceiptCheckDealInfo>() {
        @Override
        public QRReceiptCheckDealInfo createFromParcel(Parcel in) {
            return new QRReceiptCheckDealInfo(in);
        }

        @Override
        public QRReceiptCheckDealInfo[] newArray(int size) {
            return new QRReceiptCheckDealInfo[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Loops until nextMemberHash returns zero or less. The count is read as an int, the deal info
     * as a nested object, and any other member is skipped.
     */
    @Override
    public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
        while (true) {
            int j = urlFilter.nextMemberHash();
            if (j <= 0) {
                return;
            }
            if (j != 26303) {
                if (j != 53975) {
                    urlFilter.skipAny();
                } else {
                    this.totalReceiptCount = urlFilter.readInt();
                }
            } else {
                this.simpleDealInfo = urlFilter.readObject(MPSimpleDealInfo.DECODER);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match QRReceiptCheckDealInfo(Parcel): the int first, then the Parcelable.
        parcel.writeInt(this.totalReceiptCount);
        parcel.writeParcelable(this.simpleDealInfo, flags);
    }

    public QRReceiptCheckDealInfo() {
    }

    public int totalReceiptCount;

    public MPSimpleDealInfo simpleDealInfo;

    private QRReceiptCheckDealInfo(Parcel in) {

        this.totalReceiptCount = in.readInt();

        // readParcelable uses the SingleClassLoader built for MPSimpleDealInfo to resolve the
        // recorded class. The cast assumes the parcel holds that type.
        this.simpleDealInfo = (MPSimpleDealInfo) in.readParcelable(new SingleClassLoader(MPSimpleDealInfo.class));

    }
}
