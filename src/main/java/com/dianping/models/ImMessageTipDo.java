/*
 * Holds a small tip record (icon URL, title, status) that is nested inside ImMessageData, with the
 * same tag-based archive and Parcel formats and the same DPObject and JSON conversions.
 * ImMessageData reaches it through DECODER when decoding, through writeParcelable and
 * readParcelable when parcelling, and through toDPObject when building its own DPObject.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

public class ImMessageTipDo implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.record("626e4ed3603d4e08fd988031c6a83b3f");
    }

    @SerializedName("tipIconUrl")
    public String tipIconUrl;

    @SerializedName("tipTitle")
    public String tipTitle;

    @SerializedName("tipStatus")
    public int tipStatus;

    public static final Creator<ImMessageTipDo> CREATOR = new Creator<ImMessageTipDo>() {
        @Override
        public ImMessageTipDo[] newArray(int size) {
            return new ImMessageTipDo[size];
        }

        @Override
        public ImMessageTipDo createFromParcel(Parcel source) {
            return new ImMessageTipDo(source);
        }
    };

    /**
     * createInstance answers only its own type code and returns null for any other.
     */
    public static final ArchiveFactory<ImMessageTipDo> DECODER = new ArchiveFactory<ImMessageTipDo>() {
        @Override
        public ImMessageTipDo[] createArray(int size) {
            return new ImMessageTipDo[size];
        }

        @Override
        public ImMessageTipDo createInstance(int type) {
            if (type == 4264) {
                return new ImMessageTipDo();
            }
            return null;
        }
    };

    /**
     * Reads three known tags. tipStatus uses the same tag number as ImMessageData.tipStatus, which
     * does not clash because each object is read by its own decode. Anything else is skipped, and
     * missing fields stay at their defaults.
     */
    @Override
    public void decode(ArchiveDecoder f) throws ArchiveException {
        while (true) {
            int hash = f.nextField();
            // a non-positive hash marks the end of the object
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 4635:
                    tipTitle = f.readString();
                    break;
                case 11737:
                    tipIconUrl = f.readString();
                    break;
                case 57127:
                    tipStatus = f.readInt();
                    break;
                default:
                    f.skip();
                    break;
            }
        }
    }

    /**
     * Writes three tagged values and then the terminator; the reading constructor accepts them in
     * any order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // each value is preceded by its field hash; -1 ends the record
        dest.writeInt(11737);
        dest.writeString(this.tipIconUrl);
        dest.writeInt(4635);
        dest.writeString(this.tipTitle);
        dest.writeInt(57127);
        dest.writeInt(this.tipStatus);
        dest.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ImMessageTipDo() {
    }

    /**
     * Dispatches on each tag until 0xffffffff, the int -1 from writeToParcel. Each case reads the
     * same type that was written after its tag, so the parcel position stays aligned.
     */
    private ImMessageTipDo(Parcel in) {
        while (true) {
            switch (in.readInt()) {
                case 4635:
                    this.tipTitle = in.readString();
                    break;
                case 11737:
                    this.tipIconUrl = in.readString();
                    break;
                case 57127:
                    this.tipStatus = in.readInt();
                    break;
                case 0xffffffff:
                    return;
            }
        }
    }

    /**
     * A null or empty input yields null; otherwise it returns a same-length array with null slots
     * kept in place.
     */
    public static DPObject[] toDPObjectArray(ImMessageTipDo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    public DPObject toDPObject() {
        return new DPObject("ImMessageTipDo").edit().putString("tipIconUrl", this.tipIconUrl).putString("tipTitle", this.tipTitle).putInt("tipStatus", this.tipStatus).generate();
    }

    /**
     * Gson writes tipIconUrl, tipTitle and tipStatus and skips the static CREATOR and DECODER;
     * with default settings, null strings are omitted.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
