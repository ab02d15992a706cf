/*
 * Describes a selected group of users: distance tags and people tags, both GroupTag arrays, plus
 * the count of people chosen. decode reads them from archive members and hands each array element
 * to GroupTag.DECODER. The Parcel path writes and reads the two arrays and the count in one fixed
 * order using GroupTag.CREATOR. PushSetUpInfo embeds one instance.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PushPeopleInfo implements Parcelable, Decoding {

    static {
        b.a("683da919909e8a7b0b8e6cb20cf4fb1c");
    }

    public static final DecodingFactory<PushPeopleInfo> DECODER = new DecodingFactory<PushPeopleInfo>() {
        public PushPeopleInfo[] createArray(int len) {
            return (new PushPeopleInfo[len]);
        }

        // Returns a new object only for type code 42628; any other code yields null.
        public PushPeopleInfo createInstance(int type) {
            if (type == 42628) {
                return new PushPeopleInfo();
            } else {
                return null;
            }
        }
    };
    /**
     * Both tag arrays stay null until their member is decoded or read from a Parcel. A null array
     * survives the Parcel round trip as null.
     */
    public GroupTag[] distanceTagList;
    public GroupTag[] peopleTagList;
    /**
     * 用户圈选中人数
     */
    public int peopleCount;
    public static final Creator<PushPeopleInfo> CREATOR = new Creator<PushPeopleInfo>() {

        @Override
        public PushPeopleInfo createFromParcel(Parcel source) {
            return new PushPeopleInfo(source);
        }

        @Override
        public PushPeopleInfo[] newArray(int size) {
            return new PushPeopleInfo[size];
        }
    };


    public PushPeopleInfo() {
    }


    /**
     * The field order must match writeToParcel exactly: distance tags, people tags, then the
     * count. Both arrays have the same element type, so a swap would not fail but would exchange
     * the two lists.
     */
    private PushPeopleInfo(Parcel in) {
        this.distanceTagList = in.createTypedArray(GroupTag.CREATOR);
        this.peopleTagList = in.createTypedArray(GroupTag.CREATOR);
        this.peopleCount = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.distanceTagList, flags);
        dest.writeTypedArray(this.peopleTagList, flags);
        dest.writeInt(this.peopleCount);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }

            // Hash 892 fills the distance tags, 32064 the people tags and 45472 the count. Unknown
            // members are skipped, and a hash of zero or below ends the loop.
            switch (memberHash) {
                case 892:
                    this.distanceTagList = unarchiver.readArray(GroupTag.DECODER);
                    break;
                case 32064:
                    this.peopleTagList = unarchiver.readArray(GroupTag.DECODER);
                    break;
                case 45472:
                    this.peopleCount = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }
}
