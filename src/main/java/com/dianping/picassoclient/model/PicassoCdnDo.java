/*
 * Holds one CDN payload and moves it between two formats: script entries, script groups, a delete
 * list of name/version pairs and a key string. decode fills it from an archive stream through the
 * DECODER of each child type. writeToParcel and the private Parcel constructor exchange it as
 * tag/value pairs ended by -1. Each field uses the same numeric tag in both formats.
 */
package com.dianping.picassoclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

import java.util.Arrays;

public class PicassoCdnDo implements Parcelable, ArchiveDecodable {
    public static final com.dianping.archive.DecodingFactory<PicassoCdnDo> DECODER;
    public static final Creator<PicassoCdnDo> CREATOR;
    @SerializedName("groups")
    public PicassoJSGroup[] groups;
    @SerializedName("deletelist")
    public PicassoPair[] deletelist;
    @SerializedName("delListKey")
    public String delListKey;
    @SerializedName("js")
    public PicassoJS[] js;

    /**
     * Reads tags until r.readMemberHash16() returns zero or less, and unlisted tags go to r.skipAny(). A field whose
     * tag never appears stays null.
     */
    public void decode(ArchiveDecoder r) throws ArchiveException {
        for (int seq = r.readMemberHash16(); seq > 0; seq = r.readMemberHash16()) {
            switch (seq) {
            case 3401:
                this.js = r.readArray(PicassoJS.DECODER);
                break;
            case 28649:
                this.groups = r.readArray(PicassoJSGroup.DECODER);
                break;
            case 59113:
                this.delListKey = r.readString();
                break;
            case 497:
                this.deletelist = r.readArray(PicassoPair.DECODER);
                break;
            default:
                r.skipAny();
            }
        }

    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each field goes after its int tag, and the sequence closes with -1. The Parcel constructor
     * stops only on that -1 and finds each value by its tag, so the order of writes may change,
     * but the terminator must stay last.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(59113);
        dest.writeString(this.delListKey);
        dest.writeInt(3401);
        dest.writeTypedArray(this.js, flags);
        dest.writeInt(497);
        dest.writeTypedArray(this.deletelist, flags);
        dest.writeInt(28649);
        dest.writeTypedArray(this.groups, flags);
        dest.writeInt(-1);
    }

    /**
     * Reads a tag and then dispatches on it until it meets -1. A field whose tag is absent stays
     * null, and a tag seen twice keeps the later value.
     */
    private PicassoCdnDo(Parcel in) {
        while (true) {
            int flag = in.readInt();
            switch (flag) {
            case -1:
                return;
            case 497:
                this.deletelist = in.createTypedArray(PicassoPair.CREATOR);
                break;
            case 3401:
                this.js = in.createTypedArray(PicassoJS.CREATOR);
                break;
            case 28649:
                this.groups = in.createTypedArray(PicassoJSGroup.CREATOR);
                break;
            case 59113:
                this.delListKey = in.readString();
            }
        }
    }

    /**
     * Arrays.toString prints a null array as null and uses each element's own toString for the
     * contents.
     */
    public String toString() {
        return "PicassoCdnDo{groups=" + Arrays.toString(this.groups) + ", deletelist=" + Arrays.toString(this.deletelist) + ", delListKey=" + this.delListKey + ", js=" + Arrays.toString(this.js) + '}';
    }

    public PicassoCdnDo() {
    }

    static {
        b.a("7adc36493955c8cd1efbbb3183c1e745");
        DECODER = new com.dianping.archive.DecodingFactory<PicassoCdnDo>() {
            public PicassoCdnDo[] createArray(int size) {
                return new PicassoCdnDo[size];
            }

            // Only the one expected type code yields an instance; any other code gives null
            // instead of a fallback object.
            public PicassoCdnDo createInstance(int type) {
                return type == '\u8c82' ? new PicassoCdnDo() : null;
            }
        };
        CREATOR = new Creator<PicassoCdnDo>() {
            public PicassoCdnDo createFromParcel(Parcel source) {
                return new PicassoCdnDo(source);
            }

            public PicassoCdnDo[] newArray(int size) {
                return new PicassoCdnDo[size];
            }
        };
    }
}
