/*
 * Wraps an array of UserGroupDo records. decode fills it from the archive stream using
 * UserGroupDo.DECODER. The Parcel path writes it as a typed array and recreates it with
 * UserGroupDo.CREATOR, so each element is flattened and rebuilt through UserGroupDo's own Parcel
 * methods.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class UserGroupListDo implements Parcelable, Decoding {

    static {
        b.a("5fec8c79a117c601802ad1e7d9efc0ac");
    }

    public static final DecodingFactory<UserGroupListDo> DECODER = new DecodingFactory<UserGroupListDo>() {
        public UserGroupListDo[] createArray(int size) {
            return new UserGroupListDo[size];
        }

        public UserGroupListDo createInstance(int type) {
            // Returns an instance only for this one type code, and null otherwise.
            if (type == 57173) {
                return new UserGroupListDo();
            }
            return null;
        }
    };
    public static final Creator<UserGroupListDo> CREATOR = new Creator<UserGroupListDo>() {
        public UserGroupListDo createFromParcel(Parcel in) {
            return new UserGroupListDo(in);
        }

        public UserGroupListDo[] newArray(int size) {
            return new UserGroupListDo[size];
        }
    };
    public UserGroupDo[] userGroups;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int member = decoder.readMemberHash16();
            if (member <= 0) {
                return;
            }
            // Only one member key is known here, and the value under every other key is skipped.
            // If that key appears twice, the later array replaces the earlier one.
            if (member != 35007) {
                decoder.skipAnyObject();
            } else {
                this.userGroups = decoder.readArray(UserGroupDo.DECODER);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Typed layout, matching createTypedArray on the read side
        dest.writeTypedArray(this.userGroups, flags);
    }

    public UserGroupListDo() {}

    private UserGroupListDo(Parcel source) {
        // A null array written by writeTypedArray comes back as null, so userGroups may still be
        // null after a round trip.
        this.userGroups = source.createTypedArray(UserGroupDo.CREATOR);
    }
}
