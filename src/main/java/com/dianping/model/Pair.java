/*
 * Holds a name and id pair plus a parent id and an int type, read from the archive format, mapped
 * to JSON keys through Gson's SerializedName, and sent through Android Parcels. Unlike a
 * fixed-order parcel, its parcel form is tagged: writeToParcel puts an int key before each value
 * and -1 at the end, and CREATOR dispatches on those keys, which are the same numbers decode uses
 * as archive member keys. Both constructors set every string to "" and type to 0, so the strings
 * are non-null right after construction; the two differ only in isPresent.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

/**
 * 名称id对
 */
public class Pair extends BasicModel {

    @SerializedName("parentID")
    public String parentID;

    @SerializedName("type")
    public int type;

    @SerializedName("name")
    public String name;

    @SerializedName("iD")
    public String iD;

    static {
        PaladinResources.record("1c406d566f4eff75c4f26be2a13a90ff");
    }

    public static final ArchiveFactory<Pair> DECODER = new ArchiveFactory<Pair>() {
        @Override
        public Pair createInstance(int type) {
            // Type 55007 gives a present Pair; any other type still yields an object rather than
            // null, but with isPresent false. For example createInstance(1) returns a Pair with
            // isPresent false, name "" and type 0, unless decode later reads key 2633.
            if (type == 55007) {
                return new Pair();
            }
            return new Pair(false);
        }

        @Override
        public Pair[] createArray(int size) {
            return new Pair[size];
        }
    };

    public static final Parcelable.Creator<Pair> CREATOR = new Parcelable.Creator<Pair>() {

        @Override
        public Pair[] newArray(int size) {
            return new Pair[size];
        }

        @Override
        public Pair createFromParcel(Parcel in) {
            // Starts from the no-arg constructor, so a tag missing from the parcel leaves its
            // field at "" or 0 and isPresent at true. Each value is matched by its tag, so tags
            // may come in any order, and reading stops at -1. A Pair with name "a" and defaults
            // elsewhere arrives as 2633, 1, 47744, "", 882, 0, 61071, "a", 2331, "", -1.
            Pair obj = new Pair();
            int flag;
            while (true) {
                flag = in.readInt();
                if (flag == -1) {
                    break;
                }
                switch (flag) {
                    case 2633:
                        // isPresent travels as an int: 1 reads back as true and any other value as
                        // false.
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 47744:
                        obj.parentID = in.readString();
                        break;
                    case 882:
                        obj.type = in.readInt();
                        break;
                    case 61071:
                        obj.name = in.readString();
                        break;
                    case 2331:
                        obj.iD = in.readString();
                        break;
                }
            }
            return obj;
        }
    };

    public Pair(boolean isPresent) {
        this.isPresent = isPresent;
        this.parentID = "";
        this.type = 0;
        this.name = "";
        this.iD = "";
    }

    public Pair() {
        this.isPresent = true;
        this.parentID = "";
        this.type = 0;
        this.name = "";
        this.iD = "";
    }

    @Override
    public void decode(ArchiveDecoder r) throws ArchiveException {
        do {
            int index = r.readMemberHash();
            // A zero or negative key ends the member list.
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 2633:
                    this.isPresent = r.readBoolean();
                    break;
                case 47744:
                    this.parentID = r.readString();
                    break;
                case 882:
                    this.type = r.readInt();
                    break;
                case 61071:
                    this.name = r.readString();
                    break;
                case 2331:
                    this.iD = r.readString();
                    break;
                // Unlisted members are skipped so the reader stays aligned on the next key.
                default:
                    r.skipAny();
                    break;
            }
        } while (true);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Each value is preceded by its key, and these keys must match the CREATOR cases; the
        // final -1 is what ends the read loop there.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);

        dest.writeInt(47744);
        dest.writeString(this.parentID);

        dest.writeInt(882);
        dest.writeInt(this.type);

        dest.writeInt(61071);
        dest.writeString(this.name);

        dest.writeInt(2331);
        dest.writeString(this.iD);

        dest.writeInt(-1);
    }
}
