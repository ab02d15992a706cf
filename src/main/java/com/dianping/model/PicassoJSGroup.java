/*
 * Holds a named group and its list of entries as strings. decode reads it from the archive stream,
 * CREATOR reads it from a Parcel, and writeToParcel writes it back to a Parcel. Both forms key
 * each field by an integer tag. The parcel form is a run of tag/value pairs closed by -1, and both
 * constructors start every field at an empty array or string.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

public class PicassoJSGroup extends BasicModel {
    public static final ArchiveFactory<PicassoJSGroup> DECODER = new ArchiveFactory<PicassoJSGroup>() {
        public final PicassoJSGroup[] createArray(int i) {
            return new PicassoJSGroup[i];
        }

        public final PicassoJSGroup createInstance(int i) {
            // The matching argument gives a present instance. Any other argument gives a non-null
            // instance with isPresent false.
            return i == 60716 ? new PicassoJSGroup() : new PicassoJSGroup(false);
        }
    };
    public static final Parcelable.Creator<PicassoJSGroup> CREATOR = new Parcelable.Creator<PicassoJSGroup>() {
        // Loops over tag/value pairs until -1. groupName is read with readString, jsList with
        // createStringArray, and isPresent as an int where only 1 means true.
        public final PicassoJSGroup createFromParcel(Parcel parcel) {
            PicassoJSGroup picassoJSGroup = new PicassoJSGroup();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return picassoJSGroup;
                }
                if (readInt != 2633) {
                    if (readInt != 10802) {
                        if (readInt == 57053) {
                            picassoJSGroup.jsList = parcel.createStringArray();
                        }
                    } else {
                        picassoJSGroup.groupName = parcel.readString();
                    }
                } else {
                    picassoJSGroup.isPresent = parcel.readInt() == 1;
                }
            }
        }

        public final PicassoJSGroup[] newArray(int i) {
            return new PicassoJSGroup[i];
        }
    };
    @SerializedName("jsList")
    public String[] jsList;
    @SerializedName("groupName")
    public String groupName;

    /**
     * Reads members until nextMemberHash returns zero or less. Unknown tags are consumed with
     * skipAny so the stream stays aligned, and absent members keep their defaults.
     */
    @Override
    public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
        while (true) {
            int j = urlFilter.nextMemberHash();
            if (j <= 0) {
                return;
            }
            if (j != 2633) {
                if (j != 10802) {
                    if (j != 57053) {
                        urlFilter.skipAny();
                    } else {
                        this.jsList = urlFilter.readStringArray();
                    }
                } else {
                    this.groupName = urlFilter.readString();
                }
            } else {
                this.isPresent = urlFilter.readBoolean();
            }
        }
    }

    /**
     * Writes isPresent as 1 or 0, then jsList and groupName, each after its tag. The -1 must come
     * last because it ends the reader's loop.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(57053);
        parcel.writeStringArray(this.jsList);
        parcel.writeInt(10802);
        parcel.writeString(this.groupName);
        parcel.writeInt(-1);
    }

    static {
        PaladinResources.record("7100eeba6fe5383f38c8baa45aa580a3");
    }

    /**
     * These defaults keep jsList and groupName non-null when their tags are absent from the input.
     */
    public PicassoJSGroup() {
        this.isPresent = true;
        this.jsList = new String[0];
        this.groupName = "";
    }

    public PicassoJSGroup(boolean isPresent) {
        this.isPresent = isPresent;
        this.jsList = new String[0];
        this.groupName = "";
    }
}
