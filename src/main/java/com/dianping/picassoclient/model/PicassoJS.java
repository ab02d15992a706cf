/*
 * Carries the fields of one script entry: name, hashcode, jsUpdateVersion, inline content,
 * picassoUrl with its existence flag, contentList, sourceList and the needloadjs flag. decode
 * fills it from an archive stream. writeToParcel and the private Parcel constructor exchange it as
 * tag/value pairs ended by -1, with the same numeric tag for each field in both formats. Strings
 * and arrays start null and stay null when their tag never arrives, and booleans start false.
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

public class PicassoJS implements Parcelable, ArchiveDecodable {
    public static final com.dianping.archive.DecodingFactory<PicassoJS> DECODER;
    public static final Creator<PicassoJS> CREATOR;
    @SerializedName("sourceList")
    public String[] sourceList;
    @SerializedName("jsUpdateVersion")
    public String jsUpdateVersion;
    @SerializedName("content")
    public String content;
    @SerializedName("picassoUrl")
    public String picassoUrl;
    @SerializedName("contentList")
    public String[] contentList;
    @SerializedName("needloadjs")
    public boolean needloadjs;
    @SerializedName("name")
    public String name;
    @SerializedName("isPicassoUrlExist")
    public boolean isPicassoUrlExist;
    @SerializedName("hashcode")
    public String hashcode;


    /**
     * The loop ends when r.readMemberHash16() returns zero or less, and unlisted tags go to r.skipAny(). Tag 31416 is
     * also the tag for name in PicassoPair.
     */
    public void decode(ArchiveDecoder r) throws ArchiveException {
        for (int seq = r.readMemberHash16(); seq > 0; seq = r.readMemberHash16()) {
            switch (seq) {
            case 3278:
                this.content = r.readString();
                break;
            case 16167:
                this.hashcode = r.readString();
                break;
            case 31416:
                this.name = r.readString();
                break;
            case 40061:
                this.contentList = r.readStringArray();
                break;
            case 43564:
                this.needloadjs = r.readBoolean();
                break;
            case 47844:
                this.sourceList = r.readStringArray();
                break;
            case 49662:
                this.picassoUrl = r.readString();
                break;
            case 51521:
                this.isPicassoUrlExist = r.readBoolean();
                break;
            case 61411:
                this.jsUpdateVersion = r.readString();
                break;
            default:
                r.skipAny();
            }
        }

    }


    /**
     * Booleans are written as 1 or 0, and arrays go through writeStringArray, which the
     * constructor pairs with createStringArray. The write order differs from the read switch,
     * which works because each value is found by the tag before it, but the closing -1 must stay
     * last.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(47844);
        dest.writeStringArray(this.sourceList);
        dest.writeInt(51521);
        dest.writeInt(this.isPicassoUrlExist ? 1 : 0);
        dest.writeInt(43564);
        dest.writeInt(this.needloadjs ? 1 : 0);
        dest.writeInt(40061);
        dest.writeStringArray(this.contentList);
        dest.writeInt(49662);
        dest.writeString(this.picassoUrl);
        dest.writeInt(3278);
        dest.writeString(this.content);
        dest.writeInt(16167);
        dest.writeString(this.hashcode);
        dest.writeInt(31416);
        dest.writeString(this.name);
        dest.writeInt(61411);
        dest.writeString(this.jsUpdateVersion);
        dest.writeInt(-1);
    }


    public PicassoJS() {
    }

    /**
     * Loops reading a tag and then its value until -1. Because values are matched by tag, pairs
     * may come in any order, and a tag seen twice keeps the later value.
     */
    private PicassoJS(Parcel in) {
        while (true) {
            int flag = in.readInt();
            switch (flag) {
            case -1:
                return;
            case 3278:
                this.content = in.readString();
                break;
            case 16167:
                this.hashcode = in.readString();
                break;
            case 31416:
                this.name = in.readString();
                break;
            case 40061:
                this.contentList = in.createStringArray();
                break;
            case 43564:
                // Only an exact 1 is read as true, so any other int becomes false.
                this.needloadjs = in.readInt() == 1;
                break;
            case 47844:
                this.sourceList = in.createStringArray();
                break;
            case 49662:
                this.picassoUrl = in.readString();
                break;
            case 51521:
                this.isPicassoUrlExist = in.readInt() == 1;
                break;
            case 61411:
                this.jsUpdateVersion = in.readString();
            }
        }
    }

    /**
     * Wraps each string field in single quotes, so a null field shows as 'null', and prints
     * contentList through Arrays.toString.
     */
    public String toString() {
        return "PicassoJS{name='" + this.name + '\'' + ", hashcode='" + this.hashcode + '\'' + ", jsUpdateVersion='" + this.jsUpdateVersion + '\'' + ", content='" + this.content + '\'' + ", picassoUrl='" + this.picassoUrl + '\'' + ", contentList=" + Arrays.toString(this.contentList) + ", needloadjs=" + this.needloadjs + ", isPicassoUrlExist=" + this.isPicassoUrlExist + '}';
    }

    static {
        b.a("cf6d152abde9c0291c0ca981d81bed56");
        DECODER = new com.dianping.archive.DecodingFactory<PicassoJS>() {
            public PicassoJS[] createArray(int size) {
                return new PicassoJS[size];
            }

            // Any type code other than the expected one gives null instead of an instance.
            public PicassoJS createInstance(int type) {
                return type == '\u8416' ? new PicassoJS() : null;
            }
        };
        CREATOR = new Creator<PicassoJS>() {
            public PicassoJS createFromParcel(Parcel source) {
                return new PicassoJS(source);
            }

            public PicassoJS[] newArray(int size) {
                return new PicassoJS[size];
            }
        };
    }

    /**
     * Returns 0 because the fields are only strings, string arrays and booleans, none of them file
     * descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
