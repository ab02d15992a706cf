/*
 * Holds one script entry (name, content, content list, groups, hash, an optional URL and two
 * flags) and moves it in and out of two wire forms: the archive stream read by decode, and an
 * Android Parcel. Both forms key each field by the same integer tag. decode and createFromParcel
 * dispatch on that tag, and writeToParcel writes a tag then its value for each field, ending with
 * -1. DECODER and CREATOR are the static entry points for building instances. Both start from a
 * constructor that fills every array and string with an empty value, so a field absent from the
 * input stays empty rather than null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

public class PicassoJS extends BasicModel {
    /**
     * The archive reader uses this factory for this type: createArray sizes arrays of this model,
     * and createInstance picks which constructor to use.
     */
    public static final ArchiveFactory<PicassoJS> DECODER = new ArchiveFactory<PicassoJS>() {
        public final PicassoJS[] createArray(int i) {
            return new PicassoJS[i];
        }

        public final PicassoJS createInstance(int i) {
            // Only the one matching argument yields an instance marked present. Any other value
            // still yields a non-null object, built with isPresent false.
            return i == 33814 ? new PicassoJS() : new PicassoJS(false);
        }
    };
    public static final Parcelable.Creator<PicassoJS> CREATOR = new Parcelable.Creator<PicassoJS>() {
        // Reads tag/value pairs until the -1 end marker that writeToParcel appends. Each tag
        // selects which field the next value belongs to and which Parcel reader to use, so the
        // order of pairs in the parcel does not matter.
        public final PicassoJS createFromParcel(Parcel parcel) {
            PicassoJS picassoJS = new PicassoJS();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return picassoJS;
                }
                if (readInt != 2633) {
                    if (readInt != 3278) {
                        if (readInt != 16167) {
                            if (readInt != 28649) {
                                if (readInt != 31416) {
                                    if (readInt != 40061) {
                                        if (readInt != 43564) {
                                            if (readInt != 49662) {
                                                if (readInt == 51521) {
                                                    // Booleans travel as ints, and only 1 reads as true,
                                                    // so the 1 or 0 written by writeToParcel
                                                    // round-trips.
                                                    picassoJS.isPicassoUrlExist = parcel.readInt() == 1;
                                                }
                                            } else {
                                                picassoJS.picassoUrl = parcel.readString();
                                            }
                                        } else {
                                            picassoJS.needloadjs = parcel.readInt() == 1;
                                        }
                                    } else {
                                        // createStringArray pairs with the writeStringArray calls
                                        // used for contentList and groups. Using any other reader
                                        // would misread the value that follows the tag.
                                        picassoJS.contentList = parcel.createStringArray();
                                    }
                                } else {
                                    picassoJS.name = parcel.readString();
                                }
                            } else {
                                picassoJS.groups = parcel.createStringArray();
                            }
                        } else {
                            picassoJS.hashcode = parcel.readString();
                        }
                    } else {
                        picassoJS.content = parcel.readString();
                    }
                } else {
                    // isPresent is not declared in this class but inherited. It is carried under
                    // its own tag like the other fields.
                    picassoJS.isPresent = parcel.readInt() == 1;
                }
            }
        }

        public final PicassoJS[] newArray(int i) {
            return new PicassoJS[i];
        }
    };
    @SerializedName("groups")
    public String[] groups;
    @SerializedName("isPicassoUrlExist")
    public boolean isPicassoUrlExist;
    @SerializedName("needloadjs")
    public boolean needloadjs;
    @SerializedName("contentList")
    public String[] contentList;
    @SerializedName("picassoUrl")
    public String picassoUrl;
    @SerializedName("content")
    public String content;
    @SerializedName("hashcode")
    public String hashcode;
    @SerializedName("name")
    public String name;

    /**
     * Fills fields from the archive stream. nextMemberHash returns the tag of the next member, and
     * a value of zero or less ends the object. Tags not listed here are consumed with skipAny, so
     * unknown members still leave the stream aligned. Fields whose tag never appears keep their
     * constructor defaults.
     */
    @Override
    public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
        while (true) {
            int j = urlFilter.nextMemberHash();
            if (j <= 0) {
                return;
            }
            if (j != 2633) {
                if (j != 3278) {
                    if (j != 16167) {
                        if (j != 28649) {
                            if (j != 31416) {
                                if (j != 40061) {
                                    if (j != 43564) {
                                        if (j != 49662) {
                                            if (j != 51521) {
                                                urlFilter.skipAny();
                                            } else {
                                                this.isPicassoUrlExist = urlFilter.readBoolean();
                                            }
                                        } else {
                                            this.picassoUrl = urlFilter.readString();
                                        }
                                    } else {
                                        this.needloadjs = urlFilter.readBoolean();
                                    }
                                } else {
                                    this.contentList = urlFilter.readStringArray();
                                }
                            } else {
                                this.name = urlFilter.readString();
                            }
                        } else {
                            this.groups = urlFilter.readStringArray();
                        }
                    } else {
                        this.hashcode = urlFilter.readString();
                    }
                } else {
                    this.content = urlFilter.readString();
                }
            } else {
                this.isPresent = urlFilter.readBoolean();
            }
        }
    }

    /**
     * Writes every field as tag then value, in a fixed order that createFromParcel does not rely
     * on. The trailing -1 is what stops its read loop, so it must stay last.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(28649);
        parcel.writeStringArray(this.groups);
        parcel.writeInt(51521);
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
        parcel.writeInt(-1);
    }

    static {
        PaladinResources.record("b8cc0383a69fd2679f047efb08d9c343");
    }

    /**
     * This is the default used by CREATOR, and by DECODER for its matching argument. It is marked
     * present, with both arrays empty, all strings empty and both flags false.
     */
    public PicassoJS() {
        this.isPresent = true;
        this.groups = new String[0];
        this.isPicassoUrlExist = false;
        this.needloadjs = false;
        this.contentList = new String[0];
        this.picassoUrl = "";
        this.content = "";
        this.hashcode = "";
        this.name = "";
    }

    /**
     * Same defaults as the no-argument constructor, but the caller picks isPresent. DECODER calls
     * it with false for every non-matching argument.
     */
    public PicassoJS(boolean isPresent) {
        this.isPresent = isPresent;
        this.groups = new String[0];
        this.isPicassoUrlExist = false;
        this.needloadjs = false;
        this.contentList = new String[0];
        this.picassoUrl = "";
        this.content = "";
        this.hashcode = "";
        this.name = "";
    }
}
