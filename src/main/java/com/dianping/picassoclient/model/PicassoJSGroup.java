/*
 * Holds a groupName together with the strings in jsList, plus the inherited isPresent flag. decode
 * reads it from an archive stream, and writeToParcel and CREATOR exchange it through a Parcel as
 * tag/value pairs ended by -1. Both constructors start groupName as an empty string and jsList as
 * an empty array, so a default-built group shows empties rather than null.
 */
package com.dianping.picassoclient.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

import java.util.Arrays;

public class PicassoJSGroup extends BasicModel {
    public static final com.dianping.archive.DecodingFactory<PicassoJSGroup> DECODER;
    public static final Creator<PicassoJSGroup> CREATOR;
    @SerializedName("groupName")
    public String groupName;
    @SerializedName("jsList")
    public String[] jsList;

    /**
     * Tags absent from the input keep the constructor values, and unlisted tags go to r.skipAny().
     */
    public void decode(ArchiveDecoder r) throws ArchiveException {
        for (int seq = r.readMemberHash16(); seq > 0; seq = r.readMemberHash16()) {
            switch (seq) {
            case 2633:
                this.isPresent = r.readBoolean();
                break;
            case 10802:
                this.groupName = r.readString();
                break;
            case 57053:
                this.jsList = r.readStringArray();
                break;
            default:
                r.skipAny();
            }
        }

    }

    /**
     * isPresent is written as 1 or 0 under tag 2633, the same encoding PicassoClientConfig and
     * PicassoPair use. The closing -1 is what ends CREATOR's loop.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(57053);
        dest.writeStringArray(this.jsList);
        dest.writeInt(10802);
        dest.writeString(this.groupName);
        dest.writeInt(-1);
    }


    public PicassoJSGroup() {
        this.isPresent = true;
        this.jsList = new String[0];
        this.groupName = "";
    }

    /**
     * DECODER uses this constructor for an unexpected type code, which marks the result not
     * present but keeps the empty defaults.
     */
    public PicassoJSGroup(boolean isPresent) {
        this.isPresent = isPresent;
        this.jsList = new String[0];
        this.groupName = "";
    }

    static {
        b.a("853550204124ad09552a3609ddab8c66");
        DECODER = new com.dianping.archive.DecodingFactory<PicassoJSGroup>() {
            public PicassoJSGroup[] createArray(int size) {
                return new PicassoJSGroup[size];
            }

            public PicassoJSGroup createInstance(int type) {
                // Any other type code still returns an object, through the isPresent-false
                // constructor.
                return type == '\ued2c' ? new PicassoJSGroup() : new PicassoJSGroup(false);
            }
        };
        CREATOR = new Creator<PicassoJSGroup>() {
            public PicassoJSGroup createFromParcel(Parcel in) {
                // Built with the no-argument constructor, so isPresent stays true unless the
                // parcel carries tag 2633 with a value other than 1.
                PicassoJSGroup model = new PicassoJSGroup();

                while (true) {
                    int flag = in.readInt();
                    switch (flag) {
                    case -1:
                        return model;
                    case 2633:
                        model.isPresent = in.readInt() == 1;
                        break;
                    case 10802:
                        model.groupName = in.readString();
                        break;
                    case 57053:
                        model.jsList = in.createStringArray();
                    }
                }
            }

            public PicassoJSGroup[] newArray(int size) {
                return new PicassoJSGroup[size];
            }
        };
    }

    /**
     * Prints groupName in single quotes and jsList through Arrays.toString.
     */
    public String toString() {
        return "PicassoJSGroup{groupName='" + this.groupName + '\'' + ", jsList=" + Arrays.toString(this.jsList) + '}';
    }
}
