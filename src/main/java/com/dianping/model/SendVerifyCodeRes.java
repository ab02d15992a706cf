/*
 * Holds a message string and an int code, read from an archive by decode or carried in a Parcel.
 * DECODER creates the empty object for its single type code, and decode fills msg and code by key.
 * The parcel methods write and read msg before code.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SendVerifyCodeRes implements Parcelable, Decoding {
    static {
        b.a("d74f0188997334c096e87740f4f2b75a");
    }

    public static final DecodingFactory<SendVerifyCodeRes> DECODER = new DecodingFactory<SendVerifyCodeRes>() {
        @Override
        public SendVerifyCodeRes[] createArray(int size) {
            return new SendVerifyCodeRes[size];
        }

        @Override
        public SendVerifyCodeRes createInstance(int type) {
            if (type == 64603) {
                return new SendVerifyCodeRes();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SendVerifyCodeRes> CREATOR = new Parcelable.Creator<SendVerifyCodeRes>() {
        @Override
        public SendVerifyCodeRes createFromParcel(Parcel source) {
            SendVerifyCodeRes object = new SendVerifyCodeRes();
            object.msg = source.readString();
            // Must match writeToParcel's order: string, then int.
            object.code = source.readInt();
            return object;
        }

        @Override
        public SendVerifyCodeRes[] newArray(int size) {
            return new SendVerifyCodeRes[size];
        }

    };

    public String msg;

    public int code;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            // If the stream ends before a code key appears, code stays 0, which looks the same as
            // an explicit 0.
            if (key <= 0)
                break;
            switch (key) {
                case 12128:
                    msg = decoder.readString();
                    break;
                // SelectElement reads the same key 8749 as a string, while this class reads it
                // with readInt.
                case 8749:
                    code = decoder.readInt();
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeInt(code);

    }



}
