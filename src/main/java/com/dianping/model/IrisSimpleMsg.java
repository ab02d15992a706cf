/*
 * Carries a message string and an integer code, filled either from an archive by decode or from an
 * Android Parcel by the private constructor. decode matches each member key to a field.
 * writeToParcel and the parcel constructor must keep the same order, msg then code, or the string
 * and int slots misalign.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisSimpleMsg implements Parcelable, Decoding {

    static {
        b.a("2423c1de37eac1ac8669d748ce50fdaa");
    }

    public static final DecodingFactory<IrisSimpleMsg> DECODER = new DecodingFactory<IrisSimpleMsg>() {
        @Override
        public IrisSimpleMsg[] createArray(int size) {
            return new IrisSimpleMsg[size];
        }

        @Override
        public IrisSimpleMsg createInstance(int type) {
            // Returns a new instance only for type tag 12650, so a caller passing any other tag
            // receives null.
            if (type == 12650) {
                return new IrisSimpleMsg();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<IrisSimpleMsg> CREATOR = new Parcelable.Creator<IrisSimpleMsg>() {
        @Override
        public IrisSimpleMsg createFromParcel(Parcel parcel) {
            return new IrisSimpleMsg(parcel);
        }

        @Override
        public IrisSimpleMsg[] newArray(int size) {
            return new IrisSimpleMsg[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Key 8749 reads code and key 12128 reads msg, and the two may arrive in either order. A
        // key missing from the stream leaves its field at the default: 0 for code, null for msg.
        for (int key = unarchiver.readMemberHash16(); key > 0; key = unarchiver.readMemberHash16()) {
            switch(key) {
            case 8749:
                this.code = unarchiver.readInt();
                break;
            case 12128:
                this.msg = unarchiver.readString();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.msg);
        parcel.writeInt(this.code);
    }

    public IrisSimpleMsg() {
    }

    private IrisSimpleMsg(Parcel parcel) {
        this.msg = parcel.readString();
        this.code = parcel.readInt();
    }

    /**
     * 提示消息
     * 
     * <p>
     * Type: String
     */
    public String msg;
    /**
     * 错误码
     * 
     * <p>
     * Type: int
     */
    public int code;
}
