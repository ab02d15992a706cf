/*
 * Carries a group name, two string arrays, a PicassoJS array and a data string. It is read from
 * the archive format, mapped to JSON through Gson's SerializedName, and sent through Parcels in
 * the same tagged form as Pair: an int key before each value and -1 at the end. The parcel keys
 * equal the archive member keys in decode, so one number names a field in both formats. The js
 * elements are read and written through PicassoJS's own DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

public class Picasso extends BasicModel {

    @SerializedName("group")
    public String group;

    @SerializedName("fuck64kdatalist")
    public String[] fuck64kdatalist;

    @SerializedName("js")
    public PicassoJS[] js;

    @SerializedName("datalist")
    public String[] datalist;

    @SerializedName("data")
    public String data;

    static {
        PaladinResources.record("48af2b97414194058f098228e1a18c21");
    }

    public static final ArchiveFactory<Picasso> DECODER = new ArchiveFactory<Picasso>() {
        @Override
        public Picasso createInstance(int type) {
            // Type 2744 gives a present instance; any other type gives one with isPresent false,
            // empty arrays and "" strings, rather than null.
            if (type == 2744) {
                return new Picasso();
            }
            return new Picasso(false);
        }

        @Override
        public Picasso[] createArray(int size) {
            return new Picasso[size];
        }
    };

    public static final Parcelable.Creator<Picasso> CREATOR = new Parcelable.Creator<Picasso>() {

        @Override
        public Picasso[] newArray(int size) {
            return new Picasso[size];
        }

        @Override
        public Picasso createFromParcel(Parcel in) {
            // Defaults come from the no-arg constructor, so a tag missing from the parcel leaves
            // an empty array or "" rather than null. A new instance written by writeToParcel reads
            // back from 2633, 1, 62367, "", 3067, [], 3401, [], 53733, [], 61316, "", -1, where []
            // is a zero-length array.
            Picasso obj = new Picasso();
            int flag;
            while (true) {
                flag = in.readInt();
                if (flag == -1) {
                    break;
                }
                switch (flag) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 62367:
                        obj.group = in.readString();
                        break;
                    case 3067:
                        obj.fuck64kdatalist = in.createStringArray();
                        break;
                    case 3401:
                        // CREATOR must be given here because writeTypedArray stores the elements
                        // without their class name.
                        obj.js = in.createTypedArray(PicassoJS.CREATOR);
                        break;
                    case 53733:
                        obj.datalist = in.createStringArray();
                        break;
                    case 61316:
                        obj.data = in.readString();
                        break;
                }
            }
            return obj;
        }
    };

    /**
     * Sets empty arrays rather than null, so a new instance's arrays can be used without a null
     * check; only isPresent differs from the no-arg constructor.
     */
    public Picasso(boolean isPresent) {
        this.isPresent = isPresent;
        this.group = "";
        this.fuck64kdatalist = new String[0];
        this.js = new PicassoJS[0];
        this.datalist = new String[0];
        this.data = "";
    }

    public Picasso() {
        this.isPresent = true;
        this.group = "";
        this.fuck64kdatalist = new String[0];
        this.js = new PicassoJS[0];
        this.datalist = new String[0];
        this.data = "";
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
                case 62367:
                    this.group = r.readString();
                    break;
                case 3067:
                    this.fuck64kdatalist = r.readStringArray();
                    break;
                case 3401:
                    this.js = r.readArray(PicassoJS.DECODER);
                    break;
                case 53733:
                    this.datalist = r.readStringArray();
                    break;
                case 61316:
                    this.data = r.readString();
                    break;
                // Unlisted members are skipped with skipAny so the next key is read from the right
                // place.
                default:
                    r.skipAny();
                    break;
            }
        } while (true);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Every field is written on each call, each after its key; CREATOR matches tags by value,
        // so the order need not match it, but the keys and the final -1 must.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);

        dest.writeInt(62367);
        dest.writeString(this.group);

        dest.writeInt(3067);
        dest.writeStringArray(this.fuck64kdatalist);

        dest.writeInt(3401);
        // flags are passed on to each PicassoJS element.
        dest.writeTypedArray(this.js, flags);

        dest.writeInt(53733);
        dest.writeStringArray(this.datalist);

        dest.writeInt(61316);
        dest.writeString(this.data);

        dest.writeInt(-1);
    }
}
