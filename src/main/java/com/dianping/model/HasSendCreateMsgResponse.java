/*
 * Holds a phone number, its inter code and a sent flag, decoded from an archive stream or moved
 * through an Android Parcel. decode maps three member hashes to readString and readBoolean calls
 * and skips any other member, which leaves that member's field null or false. writeToParcel and
 * the private Parcel constructor share one fixed order (phoneNo, interCode, then the flag as an
 * int), and a change to one must be mirrored in the other.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class HasSendCreateMsgResponse implements Parcelable, Decoding {

    static {
        b.a("b5f3b120f2b69ad9b01ae80a17c8f74b");
    }

    public static final DecodingFactory<HasSendCreateMsgResponse> DECODER = new DecodingFactory<HasSendCreateMsgResponse>() {

        public HasSendCreateMsgResponse[] createArray(int size) {
            return (new HasSendCreateMsgResponse[size]);
        }


        // Only the one listed type code produces an instance; every other code gives null.
        public HasSendCreateMsgResponse createInstance(int type) {
            switch (type) {
                case 27144:
                    return new HasSendCreateMsgResponse();
            }
            return null;
        }

    };
    public static final Creator<HasSendCreateMsgResponse> CREATOR = new Creator<HasSendCreateMsgResponse>() {

        public HasSendCreateMsgResponse createFromParcel(Parcel source) {
            return new HasSendCreateMsgResponse(source);
        }


        public HasSendCreateMsgResponse[] newArray(int size) {
            return new HasSendCreateMsgResponse[size];
        }

    };
    public String phoneNo;
    public String interCode;
    public boolean hasSendMsg;

    /**
     * Members may arrive in any order, because the switch picks the reader by hash and not by
     * position. For example, a stream of 5895 then 1045 sets hasSendMsg before phoneNo.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 1045:
                    this.phoneNo = unarchiver.readString();
                    break;
                case 19870:
                    this.interCode = unarchiver.readString();
                    break;
                case 5895:
                    this.hasSendMsg = unarchiver.readBoolean();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(phoneNo);
        parcel.writeString(interCode);
        // The flag is stored as 1 for true and 0 for false.
        parcel.writeInt(hasSendMsg ? 1 : 0);
    }

    public HasSendCreateMsgResponse() {
    }

    /**
     * Fields are read back in exactly the write order. Swapping the two readString calls would
     * silently swap phoneNo and interCode, since both are strings.
     */
    private HasSendCreateMsgResponse(Parcel parcel) {
        phoneNo = parcel.readString();
        interCode = parcel.readString();
        hasSendMsg = parcel.readInt() == 1;
    }

    public int describeContents() {
        return 0;
    }
}
