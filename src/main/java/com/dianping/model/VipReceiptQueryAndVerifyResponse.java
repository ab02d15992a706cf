/*
 * Holds a single message string read from the archive stream or from an Android Parcel. DECODER
 * supplies empty instances for the archive reader. decode stores the string found under the one
 * member key it recognises. The Parcel form is just that string.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class VipReceiptQueryAndVerifyResponse implements Parcelable, Decoding {

    static {
        b.a("5d423c156f457a5b045c218c57103795");
    }

    public static final DecodingFactory<VipReceiptQueryAndVerifyResponse> DECODER = new DecodingFactory<VipReceiptQueryAndVerifyResponse>() {
        public VipReceiptQueryAndVerifyResponse[] createArray(int size) {
            return new VipReceiptQueryAndVerifyResponse[size];
        }

        public VipReceiptQueryAndVerifyResponse createInstance(int type) {
            // Returns an instance only for this type code, and otherwise null, which callers must
            // check.
            if (type == 10767) {
                return new VipReceiptQueryAndVerifyResponse();
            }
            return null;
        }
    };
    public static final Creator<VipReceiptQueryAndVerifyResponse> CREATOR = new Creator<VipReceiptQueryAndVerifyResponse>() {
        public VipReceiptQueryAndVerifyResponse createFromParcel(Parcel in) {
            return new VipReceiptQueryAndVerifyResponse(in);
        }

        public VipReceiptQueryAndVerifyResponse[] newArray(int size) {
            return new VipReceiptQueryAndVerifyResponse[size];
        }
    };
    public String message;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int member = decoder.readMemberHash16();
            // A key of zero or below ends the object, and message stays null if its key never
            // appeared.
            if (member <= 0) {
                return;
            }
            // This is the same member key that VerifyReceiptResponse maps to its message; any
            // other key is skipped.
            if (member != 3012) {
                decoder.skipAnyObject();
            } else {
                this.message = decoder.readString();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
    }

    public VipReceiptQueryAndVerifyResponse() {}

    private VipReceiptQueryAndVerifyResponse(Parcel source) {
        this.message = source.readString();
    }
}
