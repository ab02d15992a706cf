/*
 * Holds one script entry (name, hashcode, content strings, group names, a URL and two boolean
 * flags) and converts it between the archive format, Android Parcels, DPObject and JSON. decode
 * fills it from an archive stream via DECODER, and Picasso uses that factory and CREATOR to read
 * its nested js array. writeToParcel and the private Parcel constructor form a pair: fields are
 * written as a tag int followed by a value, the stream ends in -1, and the reader matches values
 * back to fields by tag. toDPObject and toDPObjectArray give the DPObject view, and toJson the
 * Gson one.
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

public class PicassoJS implements Parcelable, ArchiveDecodable, Serializable {
    static {
        PaladinResources.register("462ef99608603218d7ba007917d09031");
    }

    /**
     * Allocates PicassoJS objects for the archive reader, including the elements of Picasso's js
     * array.
     */
    public static final ArchiveFactory<PicassoJS> DECODER = new ArchiveFactory<PicassoJS>() {
        @Override
        public PicassoJS[] createArray(int i) {
            return newPicassoJSArray(i);
        }

        @Override
        public PicassoJS createInstance(int i) {
            return newPicassoJS(i);
        }

        public PicassoJS[] newPicassoJSArray(int i) {
            return new PicassoJS[i];
        }

        public PicassoJS newPicassoJS(int i) {
            // Returns an instance only for this one type hash; any other hash gives null.
            return i == 33814 ? new PicassoJS() : null;
        }
    };
    public static final Parcelable.Creator<PicassoJS> CREATOR = new Parcelable.Creator<PicassoJS>() {
        @Override
        public PicassoJS createFromParcel(Parcel parcel) {
            return createPicassoJS(parcel);
        }

        @Override
        public PicassoJS[] newArray(int size) {
            return newPicassoJSArray(size);
        }

        public PicassoJS createPicassoJS(Parcel parcel) {
            return new PicassoJS(parcel);
        }

        public PicassoJS[] newPicassoJSArray(int size) {
            return new PicassoJS[size];
        }
    };
    @SerializedName("isPicassoUrlExist")
    public boolean isPicassoUrlExist;
    @SerializedName("picassoUrl")
    public String picassoUrl;
    @SerializedName("needloadjs")
    public boolean needloadjs;
    @SerializedName("contentList")
    public String[] contentList;
    @SerializedName("name")
    public String name;
    @SerializedName("groups")
    public String[] groups;
    @SerializedName("hashcode")
    public String hashcode;
    @SerializedName("content")
    public String content;

    @Override
    public void decode(com.dianping.archive.ArchiveDecoder urlFilter) throws ArchiveException {
        while (true) {
            int j = urlFilter.readMemberHash();
            if (j <= 0) {
                return;
            }

            if (j == 3278) {
                this.content = urlFilter.readString();
            } else if (j == 16167) {
                this.hashcode = urlFilter.readString();
            } else if (j == 28649) {
                this.groups = urlFilter.readStringArray();
            } else if (j == 31416) {
                this.name = urlFilter.readString();
            } else if (j == 40061) {
                this.contentList = urlFilter.readStringArray();
            } else if (j == 43564) {
                // Booleans come through the archive's own boolean reader here, unlike the Parcel
                // form, which stores them as ints.
                this.needloadjs = urlFilter.readBoolean();
            } else if (j == 49662) {
                this.picassoUrl = urlFilter.readString();
            } else if (j == 51521) {
                this.isPicassoUrlExist = urlFilter.readBoolean();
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
        // The writing order does not matter to the reader, which dispatches on the tag in front of
        // each value.
        parcel.writeInt(28649);
        parcel.writeStringArray(this.groups);
        parcel.writeInt(51521);
        // Flags are written as the int 1 or 0, and the constructor treats only 1 as true.
        parcel.writeInt(this.isPicassoUrlExist ? 1 : 0);
        parcel.writeInt(43564);
        parcel.writeInt(this.needloadjs ? 1 : 0);
        parcel.writeInt(40061);
        parcel.writeStringArray(this.contentList);
        parcel.writeInt(49662);
        parcel.writeString(this.picassoUrl);
        parcel.writeInt(3278);
        parcel.writeString(this.content);
        parcel.writeInt(16167);
        parcel.writeString(this.hashcode);
        parcel.writeInt(31416);
        parcel.writeString(this.name);
        // Terminator checked by the Parcel constructor's loop; the record must end with it.
        parcel.writeInt(-1);
    }

    private PicassoJS(Parcel parcel) {
        // Reads tag/value pairs until -1; each tag decides which read follows it, so reader and
        // writer must agree on the type written after each tag.
        while (true) {
            int j = parcel.readInt();
            if (j == -1) {
                return;
            }
            if (j == 3278) {
                this.content = parcel.readString();
            } else if (j == 16167) {
                this.hashcode = parcel.readString();
            } else if (j == 28649) {
                this.groups = parcel.createStringArray();
            } else if (j == 31416) {
                this.name = parcel.readString();
            } else if (j == 40061) {
                this.contentList = parcel.createStringArray();
            } else if (j == 43564) {
                // Any stored value other than 1 reads as false.
                this.needloadjs = parcel.readInt() == 1;
            } else if (j == 49662) {
                this.picassoUrl = parcel.readString();
            } else if (j == 51521) {
                this.isPicassoUrlExist = parcel.readInt() == 1;
            }
        }
    }

    public PicassoJS() {
    }

    public static DPObject[] toDPObjectArray(PicassoJS[] picassoJSArr) {
        // Null or zero-length input returns null, not an empty array.
        if (picassoJSArr == null || picassoJSArr.length <= 0) {
            return null;
        }

        DPObject[] dPObjectArr = new DPObject[picassoJSArr.length];
        for (int i = 0; i < picassoJSArr.length; i++) {
            // Null slots are kept, so a three-element array with a null in the middle yields a
            // three-element result with null in the middle.
            if (picassoJSArr[i] != null) {
                dPObjectArr[i] = picassoJSArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    public DPObject toDPObject() {
        // Built under the type name PicassoJS, using the same keys as the JSON form.
        return new DPObject("PicassoJS")
                .edit()
                .putStringArray("groups", this.groups)
                .putBoolean("isPicassoUrlExist", this.isPicassoUrlExist)
                .putBoolean("needloadjs", this.needloadjs)
                .putStringArray("contentList", this.contentList)
                .putString("picassoUrl", this.picassoUrl)
                .putString("content", this.content)
                .putString("hashcode", this.hashcode)
                .putString("name", this.name)
                .generate();
    }

    public String toJson() {
        // JSON field names come from @SerializedName; a new Gson is made on each call.
        return new Gson().toJson(this);
    }
}
