/*
 * Carries an openUrl string and an isOpen flag, filled from the archive stream by decode or
 * carried across an Android Parcel. The Parcel form is the string followed by an int, 1 when
 * isOpen is true and 0 otherwise. The private constructor reads the two values back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class VipConsumeRecordResponse implements Parcelable, Decoding {

    static {
        b.a("77ff28ce7e0e6aa12d688cd646034a65");
    }

    public static final DecodingFactory<VipConsumeRecordResponse> DECODER = new DecodingFactory<VipConsumeRecordResponse>() {
        public VipConsumeRecordResponse[] createArray(int size) {
            return new VipConsumeRecordResponse[size];
        }

        public VipConsumeRecordResponse createInstance(int type) {
            // Other type codes yield null.
            if (type == 42731) {
                return new VipConsumeRecordResponse();
            }
            return null;
        }
    };
    public static final Creator<VipConsumeRecordResponse> CREATOR = new Creator<VipConsumeRecordResponse>() {
        public VipConsumeRecordResponse createFromParcel(Parcel in) {
            return new VipConsumeRecordResponse(in);
        }

        public VipConsumeRecordResponse[] newArray(int size) {
            return new VipConsumeRecordResponse[size];
        }
    };
    public String openUrl;
    public boolean isOpen;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int member = decoder.readMemberHash16();
            if (member <= 0) {
                return;
            }
            // Two member keys are recognised, and values under any other key are skipped.
            if (member != 28095) {
                if (member != 46408) {
                    decoder.skipAnyObject();
                } else {
                    this.openUrl = decoder.readString();
                }
            } else {
                this.isOpen = decoder.readBoolean();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.openUrl);
        dest.writeInt(this.isOpen ? 1 : 0);
    }

    public VipConsumeRecordResponse() {}

    private VipConsumeRecordResponse(Parcel source) {
        // open starts true and is cleared unless the next int is exactly 1, so 0 or any unexpected
        // int yields false.
        boolean open = true;
        // The string must be read before the int, matching writeToParcel.
        this.openUrl = source.readString();
        if (source.readInt() != 1) {
            open = false;
        }
        this.isOpen = open;
    }
}
