/*
 * Holds auto-reply settings: an open flag, a timeout, and reply texts for the online, offline and
 * timeout cases. It serves as the nested data of IMAutoReply. decode reads it from an archive
 * stream, writeToParcel and the private constructor copy it through Parcels, and toDPObject and
 * toJson export it. The parcel format puts a tag before each value and -1 at the end. openReply
 * and overTime use int reads and writes while the three messages use strings, so both sides must
 * agree on each tag's type.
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

public class IMAutoReplyData implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.record("741fbdbab7b192862e09b311c2d87fc3");
    }

    public static final ArchiveFactory<IMAutoReplyData> DECODER = new ArchiveFactory<IMAutoReplyData>() {
        @Override
        public IMAutoReplyData[] createArray(int count) {
            return new IMAutoReplyData[count];
        }

        @Override
        public IMAutoReplyData createInstance(int flag) {
            // Only flag 10695 produces an instance; any other flag gives null.
            switch (flag) {
                case 10695:
                    return new IMAutoReplyData();
                default:
                    return null;
            }
        }
    };

    /**
     * Android finds this CREATOR by reflection when IMAutoReply's Parcel constructor reads data
     * with readParcelable.
     */
    public static final Parcelable.Creator<IMAutoReplyData> CREATOR = new Parcelable.Creator<IMAutoReplyData>() {
        @Override
        public IMAutoReplyData createFromParcel(Parcel source) {
            return new IMAutoReplyData(source);
        }

        @Override
        public IMAutoReplyData[] newArray(int size) {
            return new IMAutoReplyData[size];
        }

    };
    /**
     * 在线自动回复的内容
     */
    @SerializedName("onlineMsg")
    public String onlineMsg;
    /**
     * 超时时间
     */
    @SerializedName("overTime")
    public int overTime;
    /**
     * 离线自动回复的内容
     */
    @SerializedName("offlineMsg")
    public String offlineMsg;
    /**
     * 超时自动回复的内容
     */
    @SerializedName("overTimeMsg")
    public String overTimeMsg;
    /**
     * 是否打开自动回复
     */
    @SerializedName("openReply")
    public int openReply;

    /**
     * Tag 429 is openReply and 26184 is overTime, both read as ints. Tags 11568, 24513 and 33494
     * are the timeout, offline and online messages, read as strings. Any other tag is skipped, so
     * fields absent from the stream stay 0 or null.
     */
    public void decode(ArchiveDecoder flag) throws ArchiveException {
        int tag;
        while ((tag = flag.nextFieldHash()) > 0) {
            switch (tag) {
                case 429:
                    openReply = flag.readInt();
                    continue;
                case 26184:
                    overTime = flag.readInt();
                    continue;
                case 11568:
                    overTimeMsg = flag.readString();
                    continue;
                case 24513:
                    offlineMsg = flag.readString();
                    continue;
                case 33494:
                    onlineMsg = flag.readString();
                    continue;
                default:
                    flag.skipAny();
                    continue;
            }
        }
    }

    /**
     * Writes the fields in the same order as decode's cases, each preceded by its tag. The -1 at
     * the end is what stops the constructor's loop.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(429);
        parcel.writeInt(this.openReply);
        parcel.writeInt(26184);
        parcel.writeInt(this.overTime);
        parcel.writeInt(11568);
        parcel.writeString(this.overTimeMsg);
        parcel.writeInt(24513);
        parcel.writeString(this.offlineMsg);
        parcel.writeInt(33494);
        parcel.writeString(this.onlineMsg);
        //结束标志
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public IMAutoReplyData() {
    }

    /**
     * Each tag case reads exactly the type writeToParcel wrote for it. For example, tag 429
     * followed by 1 sets openReply to 1, and the loop then moves on to the next tag.
     */
    private IMAutoReplyData(Parcel in) {
        while (true) {
            int tmpmType = in.readInt();
            //把结束标志去掉
            if (tmpmType == -1) {
                break;
            }
            switch (tmpmType) {
                case 429:
                    openReply = in.readInt();
                    break;
                case 26184:
                    overTime = in.readInt();
                    break;
                case 11568:
                    overTimeMsg = in.readString();
                    break;
                case 24513:
                    offlineMsg = in.readString();
                    break;
                case 33494:
                    onlineMsg = in.readString();
                    break;

            }
        }
    }

    /**
     * Returns null for a null or empty input. Otherwise it returns a same-length array with null
     * items kept as null.
     */
    public static DPObject[] toDPObjectArray(IMAutoReplyData[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] result = new DPObject[array.length];
        for (int i = 0, size = array.length; i < size; i++) {
            if (array[i] != null)
                result[i] = array[i].toDPObject();
            else
                result[i] = null;
        }
        return result;
    }

    public DPObject toDPObject() {
        return new DPObject("IMAutoReplyData").edit()
                .put("openReply", openReply)
                .put("overTime", overTime)
                .put("overTimeMsg", overTimeMsg)
                .put("offlineMsg", offlineMsg)
                .put("onlineMsg", onlineMsg)
                .build();
    }

    /**
     * With Gson's default settings, null messages are skipped, but openReply and overTime are
     * always written.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
