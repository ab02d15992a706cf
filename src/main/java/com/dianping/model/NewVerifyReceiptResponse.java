/*
 * Holds the outcome of a receipt verification: a verified flag, a message and NewDealReceiptInfo
 * details. decode fills it from member-hashed Unarchiver data and hands the nested info to
 * NewDealReceiptInfo.DECODER. The Parcel methods copy the three fields in the order info, message,
 * verified.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class NewVerifyReceiptResponse implements Parcelable, Decoding {
    public static final DecodingFactory<NewVerifyReceiptResponse> DECODER = new DecodingFactory<NewVerifyReceiptResponse>() {
        @Override
        public final NewVerifyReceiptResponse[] createArray(int i) {
            return new NewVerifyReceiptResponse[i];
        }

        @Override
        public final NewVerifyReceiptResponse createInstance(int i) {
            // Only type hash 10643 creates an instance; any other value returns null.
            if (i == 10643) {
                return new NewVerifyReceiptResponse();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<NewVerifyReceiptResponse> CREATOR;
    public NewDealReceiptInfo newDealReceiptInfo;
    public String message;
    public boolean verified;

    static {
        b.a("4065a0bc316d22119a8e76a6c46e4f4f");
        CREATOR = new Creator<NewVerifyReceiptResponse>() {
            @Override
            public final NewVerifyReceiptResponse createFromParcel(Parcel parcel) {
                return new NewVerifyReceiptResponse(parcel);
            }

            @Override
            public final NewVerifyReceiptResponse[] newArray(int i) {
                return new NewVerifyReceiptResponse[i];
            }
        };
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Each pass reads one member hash and then its value, and a non-positive hash ends the
        // object. When members are missing, verified stays false and the other two fields stay
        // null.
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 3012:
                        this.message = unarchiver.readString();
                        break;
                    case 3602:
                        this.verified = unarchiver.readBoolean();
                        break;
                    case 48410:
                        this.newDealReceiptInfo = unarchiver.readObject(NewDealReceiptInfo.DECODER);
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
        parcel.writeParcelable(this.newDealReceiptInfo, i);
        parcel.writeString(this.message);
        // The flag is written as an int, 1 for true and 0 for false.
        parcel.writeInt(this.verified ? 1 : 0);
    }

    public NewVerifyReceiptResponse() {
    }

    private NewVerifyReceiptResponse(Parcel parcel) {
        this.newDealReceiptInfo = (NewDealReceiptInfo) parcel.readParcelable(new SingleClassLoader(NewDealReceiptInfo.class));
        this.message = parcel.readString();
        // On reading, only exactly 1 gives true, and 0 or any other int gives false, which matches
        // the 1/0 written by writeToParcel.
        boolean z = true;
        if (parcel.readInt() != 1) {
            z = false;
        }
        this.verified = z;
    }
}
