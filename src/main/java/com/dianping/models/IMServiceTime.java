/*
 * Wraps a customer service time response: a status code and an IMServiceTimeCore holding the
 * content. decode reads data through IMServiceTimeCore.DECODER. The Parcel pair nests data using
 * writeParcelable and readParcelable, and toDPObject and toJson export both fields. It follows the
 * same tag/value parcel format ended by -1 as IMAutoReply, with the same tags for data and code.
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

/**
 * 客服服务时间
 */
public class IMServiceTime implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.record("cf12f6900c8cbe62b97130e0ff7d432b");
    }

    public static final ArchiveFactory<IMServiceTime> DECODER = new ArchiveFactory<IMServiceTime>() {
        @Override
        public IMServiceTime[] createArray(int count) {
            return new IMServiceTime[count];
        }

        @Override
        public IMServiceTime createInstance(int flag) {
            // Only flag 12058 gives a new instance; any other flag gives null.
            switch (flag) {
                case 12058:
                    return new IMServiceTime();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<IMServiceTime> CREATOR = new Parcelable.Creator<IMServiceTime>() {
        public IMServiceTime createFromParcel(Parcel source) {
            return new IMServiceTime(source);
        }

        public IMServiceTime[] newArray(int size) {
            return new IMServiceTime[size];
        }
    };
    /**
     * 服务时间的内容
     */
    @SerializedName("data")
    public IMServiceTimeCore data;
    /**
     * 返回的请求状态
     */
    @SerializedName("code")
    public int code;

    /**
     * Tag 61316 reads data as a nested IMServiceTimeCore object, and 44483 reads code. Any other
     * tag is skipped, so data stays null and code stays 0 if they never appear.
     */
    public void decode(ArchiveDecoder flag) throws ArchiveException {
        int tag;
        while ((tag = flag.nextFieldHash()) > 0) {
            switch (tag) {
                case 61316:
                    data = flag.readObject(IMServiceTimeCore.DECODER);
                    continue;
                case 44483:
                    code = flag.readInt();
                    continue;
                default:
                    flag.skipAny();
                    continue;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(61316);
        // A null data is written as a null marker, and readParcelable in the constructor turns it
        // back into null.
        parcel.writeParcelable(this.data, flags);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        //结束标志
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public IMServiceTime() {
    }

    private IMServiceTime(Parcel in) {
        while (true) {
            int tmpmType = in.readInt();
            //把结束标志去掉
            if (tmpmType == -1) {
                break;
            }
            switch (tmpmType) {
                case 61316:
                    // readParcelable uses the given class loader to load the class named in the
                    // parcel and find its CREATOR.
                    data = (IMServiceTimeCore) in.readParcelable(new SingleClassLoader(IMServiceTimeCore.class));
                    break;
                case 44483:
                    code = in.readInt();
                    break;

            }
        }
    }

    /**
     * A null or empty input returns null, and null entries stay null at their index.
     */
    public static DPObject[] toDPObjectArray(IMServiceTime[] array) {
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

    /**
     * data is converted only when present and is stored as null otherwise.
     */
    public DPObject toDPObject() {
        return new DPObject("IMServiceTime").edit()
                .put("data", data == null ? null : data.toDPObject())
                .put("code", code)
                .build();
    }

    /**
     * Gson nests data as a JSON object and, under default settings, leaves it out when it is null.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
