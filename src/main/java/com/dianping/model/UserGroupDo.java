/*
 * Describes a user group by id, name and size, and can be decoded from the archive stream or
 * passed in an Android Parcel. UserGroupListDo reads arrays of it through DECODER and CREATOR.
 * decode consumes member keys until it meets a non-positive one, sets the matching field and skips
 * anything else. The Parcel side writes and reads the three fields in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class UserGroupDo implements Parcelable, Decoding {

    static {
        b.a("b85b0dbdedf514283e95b83c1fccaaed");
    }

    public static final DecodingFactory<UserGroupDo> DECODER = new DecodingFactory<UserGroupDo>() {
        public UserGroupDo[] createArray(int size) {
            return new UserGroupDo[size];
        }

        public UserGroupDo createInstance(int type) {
            // Only this type code yields an instance; for any other code the reader gets null.
            if (type == 34327) {
                return new UserGroupDo();
            }
            return null;
        }
    };
    public static final Creator<UserGroupDo> CREATOR = new Creator<UserGroupDo>() {
        public UserGroupDo createFromParcel(Parcel in) {
            return new UserGroupDo(in);
        }

        public UserGroupDo[] newArray(int size) {
            return new UserGroupDo[size];
        }
    };
    public int userGroupId;
    public String userGroupName;
    public int userGroupSize;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int member = decoder.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 10047:
                    this.userGroupSize = decoder.readInt();
                    break;
                case 18871:
                    this.userGroupName = decoder.readString();
                    break;
                case 34663:
                    this.userGroupId = decoder.readInt();
                    break;
                // Skipping the whole value leaves the stream positioned at the next member key.
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userGroupId);
        dest.writeString(this.userGroupName);
        dest.writeInt(this.userGroupSize);
    }

    public UserGroupDo() {}

    /**
     * Reads in exactly the order writeToParcel writes: int, String, int. Reading the two ints the
     * other way round would put the size into the id.
     */
    private UserGroupDo(Parcel source) {
        this.userGroupId = source.readInt();
        this.userGroupName = source.readString();
        this.userGroupSize = source.readInt();
    }
}
