/*
 * Wraps a single list of serial numbers returned by a QR receipt verification. decode fills it
 * from the archive stream by member hash, and as a Parcelable it carries just that string array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class QRReceiptVerifyResponse implements Parcelable, Decoding {
    static {
        b.a("18accf5c266e3516cdb0727b6afc29bc");
    }

    public static final DecodingFactory<QRReceiptVerifyResponse> DECODER = new DecodingFactory<QRReceiptVerifyResponse>() {
        public QRReceiptVerifyResponse[] createArray(int i) {
            return new QRReceiptVerifyResponse[i];
        }

        public QRReceiptVerifyResponse createInstance(int i) {
            // Only tag 27285 produces an instance; other tags give null.
            if (i != 27285) {
                return null;
            }
            return new QRReceiptVerifyResponse();
        }
    };
    public static final Creator<QRReceiptVerifyResponse> CREATOR = new Creator<QRReceiptVerifyResponse>() {
        public QRReceiptVerifyResponse createFromParcel(Parcel parcel) {
            return new QRReceiptVerifyResponse(parcel);
        }

        public QRReceiptVerifyResponse[] newArray(int i) {
            return new QRReceiptVerifyResponse[i];
        }
    };
    public String[] serialNumberList;

    public int describeContents() {
        return 0;
    }

    /**
     * The only member read is hash 26669. Every other positive hash has its value skipped, and a
     * non-positive hash ends decoding. If 26669 never appears, serialNumberList stays null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                if (readMemberHash16 != 26669) {
                    unarchiver.skipAnyObject();
                } else {
                    this.serialNumberList = unarchiver.readStringArray();
                }
            } else {
                return;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        // Parcel.writeStringArray accepts a null array, and createStringArray in the constructor
        // reads it back as null, so a missing list survives the round trip.
        parcel.writeStringArray(this.serialNumberList);
    }

    public QRReceiptVerifyResponse() {
    }

    private QRReceiptVerifyResponse(Parcel parcel) {
        this.serialNumberList = parcel.createStringArray();
    }
}
