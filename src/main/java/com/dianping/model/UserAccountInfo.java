/*
 * Holds a user account's nickname, two face strings and numeric id, filled either from the archive
 * stream or from an Android Parcel. The archive reader gets an empty instance from DECODER and
 * then calls decode, which sets each field as its member key arrives. CREATOR rebuilds an instance
 * through the private Parcel constructor. writeToParcel and that constructor must keep the same
 * field order, because Parcel values carry no names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class UserAccountInfo implements Parcelable, Decoding {

    static {
        b.a("b1247051ae30823f814a6d47687d28c6");
    }

    public static final DecodingFactory<UserAccountInfo> DECODER = new DecodingFactory<UserAccountInfo>() {
        public UserAccountInfo[] createArray(int size) {
            return new UserAccountInfo[size];
        }

        public UserAccountInfo createInstance(int type) {
            // Returns a new instance only for the one type code this class accepts, and null for
            // any other, so callers must handle a null result.
            if (type == 20958) {
                return new UserAccountInfo();
            }
            return null;
        }
    };
    public static final Creator<UserAccountInfo> CREATOR = new Creator<UserAccountInfo>() {
        public UserAccountInfo createFromParcel(Parcel in) {
            return new UserAccountInfo(in);
        }

        public UserAccountInfo[] newArray(int size) {
            return new UserAccountInfo[size];
        }
    };
    public String bigFace;
    public String userFace;
    public String userNickName;
    public int userId;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Each pass reads one 16-bit member key, and a key of zero or below ends the object.
            // Fields whose keys never arrive keep their current values, which are null or 0 on a
            // fresh instance.
            int member = decoder.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 9652:
                    this.userNickName = decoder.readString();
                    break;
                case 20249:
                    this.userFace = decoder.readString();
                    break;
                case 33545:
                    this.bigFace = decoder.readString();
                    break;
                case 36342:
                    this.userId = decoder.readInt();
                    break;
                default:
                    // An unrecognised key has its whole value skipped, so the next read starts at
                    // a member key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bigFace);
        dest.writeString(this.userFace);
        dest.writeString(this.userNickName);
        dest.writeInt(this.userId);
    }

    public UserAccountInfo() {}

    private UserAccountInfo(Parcel source) {
        this.bigFace = source.readString();
        this.userFace = source.readString();
        this.userNickName = source.readString();
        this.userId = source.readInt();
    }
}
