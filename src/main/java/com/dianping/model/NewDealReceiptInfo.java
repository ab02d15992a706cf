/*
 * Holds a verify count and a total count of receipts together with a nested MPSimpleDealInfo.
 * decode reads the three from an Unarchiver keyed by member hashes. The Parcel pair writes and
 * reads them in the fixed order simpleDealInfo, verifyReceiptCount, totalReceiptCount.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class NewDealReceiptInfo implements Parcelable, Decoding {
    public static final DecodingFactory<NewDealReceiptInfo> DECODER = new DecodingFactory<NewDealReceiptInfo>() {
        @Override
        public final NewDealReceiptInfo[] createArray(int i) {
            return new NewDealReceiptInfo[i];
        }

        @Override
        public final NewDealReceiptInfo createInstance(int i) {
            // Only type hash 48410 yields a new instance. NewVerifyReceiptResponse reads its
            // newDealReceiptInfo member under the same number and passes this DECODER.
            if (i == 48410) {
                return new NewDealReceiptInfo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<NewDealReceiptInfo> CREATOR;
    public MPSimpleDealInfo simpleDealInfo;
    public int totalReceiptCount;
    public int verifyReceiptCount;

    static {
        b.a("ab2ba3923e7c0e2a54897175c84e1840");
        CREATOR = new Creator<NewDealReceiptInfo>() {
            @Override
            public final NewDealReceiptInfo createFromParcel(Parcel parcel) {
                return new NewDealReceiptInfo(parcel);
            }

            @Override
            public final NewDealReceiptInfo[] newArray(int i) {
                return new NewDealReceiptInfo[i];
            }
        };
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // The loop ends on a hash of zero or less. Unrecognised hashes are skipped so the
        // following hash is read at the right position, and counts that never appear stay 0.
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 26303:
                        this.simpleDealInfo = unarchiver.readObject(MPSimpleDealInfo.DECODER);
                        break;
                    case 42570:
                        this.verifyReceiptCount = unarchiver.readInt();
                        break;
                    case 53975:
                        this.totalReceiptCount = unarchiver.readInt();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must mirror the private constructor's read order. For example, swapping the two ints
        // here alone would silently exchange the verify and total counts after a round trip.
        parcel.writeParcelable(this.simpleDealInfo, i);
        parcel.writeInt(this.verifyReceiptCount);
        parcel.writeInt(this.totalReceiptCount);
    }

    public NewDealReceiptInfo() {
    }

    private NewDealReceiptInfo(Parcel parcel) {
        // readParcelable returns null where null was written, so a null simpleDealInfo round trips
        // as null.
        this.simpleDealInfo = (MPSimpleDealInfo) parcel.readParcelable(new SingleClassLoader(MPSimpleDealInfo.class));
        this.verifyReceiptCount = parcel.readInt();
        this.totalReceiptCount = parcel.readInt();
    }
}
