/*
 * Holds a record of string, string-array and int fields plus a nested PicassoJS array, and moves
 * it between four forms. It is filled from the archive format by decode, with objects made by the
 * DECODER factory. It is also rebuilt from an Android Parcel through CREATOR and the private
 * constructor, which read back what writeToParcel wrote. toDPObject and toDPObjectArray turn it
 * into a DPObject, handing the nested array to PicassoJS, and toJson gives its Gson form. Both the
 * archive and parcel readers match fields by integer tag rather than by position, so field order
 * on the wire is free but each tag must stay paired with one field.
 */
package com.dianping.extra;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.DPObject;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

import java.io.Serializable;

public class Picasso implements Parcelable, ArchiveDecodable, Serializable {
    static {
        PaladinResources.register("71a679f37632c6e8b789595a00ac866e");
    }

    /**
     * Factory the archive layer uses to allocate Picasso objects and arrays before decode fills
     * them.
     */
    public static final ArchiveFactory<Picasso> DECODER = new ArchiveFactory<Picasso>() {
        @Override
        public Picasso[] createArray(int i) {
            return newPicassoArray(i);
        }

        @Override
        public Picasso createInstance(int i) {
            return newPicasso(i);
        }

        public Picasso[] newPicassoArray(int i) {
            return new Picasso[i];
        }

        public Picasso newPicasso(int i) {
            // Only the single expected type hash produces an instance; any other hash returns
            // null, so a mismatched archive type yields no object.
            return i == 2744 ? new Picasso() : null;
        }
    };

    /**
     * Parcel entry point; each record is rebuilt by the private Parcel constructor, so the tag
     * format there must match writeToParcel.
     */
    public static final Parcelable.Creator<Picasso> CREATOR = new Parcelable.Creator<Picasso>() {
        @Override
        public Picasso createFromParcel(Parcel parcel) {
            return createPicasso(parcel);
        }

        @Override
        public Picasso[] newArray(int size) {
            return newPicassoArray(size);
        }

        public Picasso createPicasso(Parcel parcel) {
            return new Picasso(parcel);
        }

        public Picasso[] newPicassoArray(int size) {
            return new Picasso[size];
        }
    };
    
    @SerializedName("group")
    public String group;
    @SerializedName("data")
    public String data;
    @SerializedName("datalist")
    public String[] datalist;
    @SerializedName("interval")
    public int interval;
    @SerializedName("bundle")
    public int bundle;
    @SerializedName("js")
    public PicassoJS[] js;
    @SerializedName("fuck64kdatalist")
    public String[] fuck64kdatalist;

    @Override
    public void decode(com.dianping.archive.ArchiveDecoder urlFilter) throws ArchiveException {
        while (true) {
            int j = urlFilter.readMemberHash();
            if (j <= 0) {
                return;
            }

            if (j == 3067) {
                this.fuck64kdatalist = urlFilter.readStringArray();
            } else if (j == 3401) {
                // The nested array is decoded element by element through PicassoJS.DECODER.
                this.js = urlFilter.readArray(PicassoJS.DECODER);
            } else if (j == 40285) {
                this.bundle = urlFilter.readInt();
            } else if (j == 50490) {
                this.interval = urlFilter.readInt();
            } else if (j == 53733) {
                this.datalist = urlFilter.readStringArray();
            } else if (j == 61316) {
                this.data = urlFilter.readString();
            } else if (j == 62367) {
                this.group = urlFilter.readString();
            } else {
                urlFilter.skipAny();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field is written as a tag int followed by its value, and the stream ends with -1;
        // the order here differs from decode's, which is harmless because the reader dispatches by
        // tag.
        parcel.writeInt(50490);
        parcel.writeInt(this.interval);
        parcel.writeInt(40285);
        parcel.writeInt(this.bundle);
        parcel.writeInt(62367);
        parcel.writeString(this.group);
        parcel.writeInt(3067);
        parcel.writeStringArray(this.fuck64kdatalist);
        parcel.writeInt(3401);
        parcel.writeTypedArray(this.js, flags);
        parcel.writeInt(53733);
        parcel.writeStringArray(this.datalist);
        parcel.writeInt(61316);
        parcel.writeString(this.data);
        // This -1 terminator is what stops the reading loop in the Parcel constructor, so it must
        // stay last.
        parcel.writeInt(-1);
    }

    private Picasso(Parcel parcel) {
        // Loops over tag/value pairs until the -1 terminator written by writeToParcel.
        while (true) {
            int j = parcel.readInt();
            if (j == -1) {
                return;
            }
            if (j == 3067) {
                this.fuck64kdatalist = parcel.createStringArray();
            } else if (j == 3401) {
                this.js = parcel.createTypedArray(PicassoJS.CREATOR);
            } else if (j == 40285) {
                this.bundle = parcel.readInt();
            } else if (j == 50490) {
                this.interval = parcel.readInt();
            } else if (j == 53733) {
                this.datalist = parcel.createStringArray();
            } else if (j == 61316) {
                this.data = parcel.readString();
            } else if (j == 62367) {
                this.group = parcel.readString();
            }
        }
    }

    public Picasso() {
    }

    public static DPObject[] toDPObjectArray(Picasso[] picassos) {
        // A null or empty input gives null rather than an empty array.
        if (picassos == null || picassos.length <= 0) {
            return null;
        }

        DPObject[] dPObjectArr = new DPObject[picassos.length];
        for (int i = 0; i < picassos.length; i++) {
            // Null entries stay null at the same index, so for [a, null] the result is
            // [a.toDPObject(), null].
            if (picassos[i] != null) {
                dPObjectArr[i] = picassos[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    public DPObject toDPObject() {
        // Nested js objects go through PicassoJS.toDPObjectArray, so an empty js array is stored
        // as null.
        return new DPObject("Picasso")
                .edit()
                .putInt("interval", this.interval)
                .putInt("bundle", this.bundle)
                .putString("group", this.group)
                .putStringArray("fuck64kdatalist", this.fuck64kdatalist)
                .putArray("js", PicassoJS.toDPObjectArray(this.js))
                .putStringArray("datalist", this.datalist)
                .putString("data", this.data)
                .generate();
    }

    public String toJson() {
        // JSON keys come from the @SerializedName annotations; a new Gson is built on every call.
        return new Gson().toJson(this);
    }
}
