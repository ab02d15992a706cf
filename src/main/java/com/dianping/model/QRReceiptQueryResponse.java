/*
 * Carries a QR receipt query result: a nested deal summary, a serial number and two receipt
 * counts. DECODER creates the instance, and decode fills it from a stream of hash-tagged members,
 * stopping at the first hash that is not positive. As a Parcelable, writeToParcel and the private
 * Parcel constructor mirror each other field for field, so they must be changed together.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class QRReceiptQueryResponse implements Parcelable, Decoding {
    static {
        b.a("30779ee4394a67abe0855effd2a277d9");
    }

    public static final DecodingFactory<QRReceiptQueryResponse> DECODER = new DecodingFactory<QRReceiptQueryResponse>() {
        public QRReceiptQueryResponse[] createArray(int i) {
            return new QRReceiptQueryResponse[i];
        }

        public QRReceiptQueryResponse createInstance(int i) {
            // Only tag 16143 produces an instance; any other tag gives null.
            if (i != 16143) {
                return null;
            }
            return new QRReceiptQueryResponse();
        }
    };
    public static final Creator<QRReceiptQueryResponse> CREATOR = new Creator<QRReceiptQueryResponse>() {
        public QRReceiptQueryResponse createFromParcel(Parcel parcel) {
            return new QRReceiptQueryResponse(parcel);
        }

        public QRReceiptQueryResponse[] newArray(int i) {
            return new QRReceiptQueryResponse[i];
        }
    };
    public MPSimpleDealInfo simpleDealInfo;
    public String serialNo;
    public int totalReceiptCount;
    public int verifyReceiptCount;

    public int describeContents() {
        return 0;
    }

    /**
     * Members may come in any order or be missing. A missing count stays 0, and a missing string
     * or object stays null. For example, a stream holding only hash 53975 with its int and then a
     * terminating 0 sets totalReceiptCount and returns with the other three fields untouched.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                if (readMemberHash16 != 26303) {
                    if (readMemberHash16 != 42570) {
                        if (readMemberHash16 != 53975) {
                            if (readMemberHash16 != 60321) {
                                // Unlisted hashes are skipped rather than read, which moves the
                                // reader past their value so the next hash read lines up.
                                unarchiver.skipAnyObject();
                            } else {
                                this.serialNo = unarchiver.readString();
                            }
                        } else {
                            this.totalReceiptCount = unarchiver.readInt();
                        }
                    } else {
                        this.verifyReceiptCount = unarchiver.readInt();
                    }
                } else {
                    this.simpleDealInfo = unarchiver.readObject(MPSimpleDealInfo.DECODER);
                }
            } else {
                return;
            }
        }
    }

    /**
     * The nested object is written first, then the serial number and both counts. The constructor
     * must read them in this order.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.simpleDealInfo, i);
        parcel.writeString(this.serialNo);
        parcel.writeInt(this.totalReceiptCount);
        parcel.writeInt(this.verifyReceiptCount);
    }

    public QRReceiptQueryResponse() {
    }

    private QRReceiptQueryResponse(Parcel parcel) {
        // readParcelable needs a class loader that can resolve MPSimpleDealInfo, and this call
        // supplies one.
        this.simpleDealInfo = (MPSimpleDealInfo) parcel.readParcelable(new SingleClassLoader(MPSimpleDealInfo.class));
        this.serialNo = parcel.readString();
        // totalReceiptCount is read before verifyReceiptCount, matching the write order; swapping
        // them would silently exchange the two ints.
        this.totalReceiptCount = parcel.readInt();
        this.verifyReceiptCount = parcel.readInt();
    }
}
