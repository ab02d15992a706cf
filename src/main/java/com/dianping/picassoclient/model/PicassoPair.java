/*
 * Pairs a name string with a version string, the element type of the delete list in PicassoCdnDo,
 * and carries the inherited isPresent flag. decode reads the fields from an archive stream.
 * writeToParcel and CREATOR exchange them through a Parcel as tag/value pairs ended by -1. Both
 * constructors start name and version as empty strings.
 */
package com.dianping.picassoclient.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

public class PicassoPair extends BasicModel {
    public static final com.dianping.archive.DecodingFactory<PicassoPair> DECODER;
    public static final Creator<PicassoPair> CREATOR;
    @SerializedName("version")
    public String version;
    @SerializedName("name")
    public String name;


    /**
     * Stops on a tag of zero or less and hands unlisted tags to r.skipAny(). Fields whose tags
     * never arrive keep their constructor values, such as an empty version.
     */
    public void decode(ArchiveDecoder r) throws ArchiveException {
        for (int seq = r.readMemberHash16(); seq > 0; seq = r.readMemberHash16()) {
            switch (seq) {
            case 2093:
                this.version = r.readString();
                break;
            case 2633:
                this.isPresent = r.readBoolean();
                break;
            case 31416:
                this.name = r.readString();
                break;
            default:
                r.skipAny();
            }
        }

    }


    /**
     * Writes isPresent first as 1 or 0. The -1 must stay last, because CREATOR's loop returns only
     * when it reads it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(2093);
        dest.writeString(this.version);
        dest.writeInt(31416);
        dest.writeString(this.name);
        dest.writeInt(-1);
    }

    public PicassoPair() {
        this.isPresent = true;
        this.version = "";
        this.name = "";
    }

    public PicassoPair(boolean isPresent) {
        this.isPresent = isPresent;
        this.version = "";
        this.name = "";
    }

    static {
        b.a("6b3c57657c806537d71a47b7604a4330");
        DECODER = new com.dianping.archive.DecodingFactory<PicassoPair>() {
            public PicassoPair[] createArray(int size) {
                return new PicassoPair[size];
            }

            public PicassoPair createInstance(int type) {
                // Compares against a plain int literal rather than a char literal. Any other code
                // still yields an object, with isPresent false.
                return type == 57150 ? new PicassoPair() : new PicassoPair(false);
            }
        };
        CREATOR = new Creator<PicassoPair>() {
            public PicassoPair createFromParcel(Parcel in) {
                // Because this starts from the no-argument constructor, a parcel holding only -1
                // yields empty name and version with isPresent true.
                PicassoPair model = new PicassoPair();

                while (true) {
                    int flag = in.readInt();
                    switch (flag) {
                    case -1:
                        return model;
                    case 2093:
                        model.version = in.readString();
                        break;
                    case 2633:
                        model.isPresent = in.readInt() == 1;
                        break;
                    case 31416:
                        model.name = in.readString();
                    }
                }
            }

            public PicassoPair[] newArray(int size) {
                return new PicassoPair[size];
            }
        };
    }

    public String toString() {
        return "PicassoPair{name='" + this.name + '\'' + ", version='" + this.version + '\'' + '}';
    }
}
