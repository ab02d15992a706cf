/*
 * Holds the result of a receipt verification: a verified flag, a message string and a nested
 * DealReceiptInfo. decode reads the nested object through DealReceiptInfo.DECODER. The Parcel path
 * stores it with writeParcelable and loads it back with a SingleClassLoader for DealReceiptInfo.
 * The boolean crosses the Parcel as an int, 1 for true and 0 for false.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class VerifyReceiptResponse implements Parcelable, Decoding {

    static {
        b.a("02f8abe38a427e56869187dce146f0f0");
    }

    public static final DecodingFactory<VerifyReceiptResponse> DECODER = new DecodingFactory<VerifyReceiptResponse>() {
        public VerifyReceiptResponse[] createArray(int size) {
            return new VerifyReceiptResponse[size];
        }

        public VerifyReceiptResponse createInstance(int type) {
            // Only this type code produces an instance; other codes give null.
            if (type == 16478) {
                return new VerifyReceiptResponse();
            }
            return null;
        }
    };
    public static final Creator<VerifyReceiptResponse> CREATOR = new Creator<VerifyReceiptResponse>() {
        public VerifyReceiptResponse createFromParcel(Parcel in) {
            return new VerifyReceiptResponse(in);
        }

        public VerifyReceiptResponse[] newArray(int size) {
            return new VerifyReceiptResponse[size];
        }
    };
    public DealReceiptInfo dealReceiptInfo;
    public boolean verified;
    public String message;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int member = decoder.readMemberHash16();
            if (member <= 0) {
                return;
            }
            // The nested tests pick one of three member keys, and the value under any other key is
            // skipped.
            if (member != 3012) {
                if (member != 3602) {
                    if (member != 25377) {
                        decoder.skipAnyObject();
                    } else {
                        this.dealReceiptInfo = decoder.readObject(DealReceiptInfo.DECODER);
                    }
                } else {
                    this.verified = decoder.readBoolean();
                }
            } else {
                this.message = decoder.readString();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name ahead of its data, which is why the
        // reading side must supply a class loader. A null field is written as null.
        dest.writeParcelable(this.dealReceiptInfo, flags);
        dest.writeInt(this.verified ? 1 : 0);
        dest.writeString(this.message);
    }

    public VerifyReceiptResponse() {}

    private VerifyReceiptResponse(Parcel source) {
        // The class loader argument resolves the class name that writeParcelable stored.
        this.dealReceiptInfo = (DealReceiptInfo) source.readParcelable(new SingleClassLoader(DealReceiptInfo.class));
        boolean isVerified = true;
        // Only an int of exactly 1 means true; 0 or any other value gives false.
        if (source.readInt() != 1) {
            isVerified = false;
        }
        this.verified = isVerified;
        this.message = source.readString();
    }
}
