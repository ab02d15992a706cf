/*
 * Wraps an auto-reply response: a status code, an error message and an IMAutoReplyData holding the
 * reply settings. decode fills it from an archive stream and reads data through
 * IMAutoReplyData.DECODER. writeToParcel and the private Parcel constructor carry the same three
 * fields as tag/value pairs closed by -1, and toDPObject and toJson export it. Its data and code
 * tags, 61316 and 44483, are the same ones IMServiceTime uses for its own data and code fields.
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

public class IMAutoReply implements Parcelable, ArchiveDecodable {

    static {
        PaladinResources.record("af7bc2c626ce68bb42e8db9a06c02c42");
    }

    public static final ArchiveFactory<IMAutoReply> DECODER = new ArchiveFactory<IMAutoReply>() {
        @Override
        public IMAutoReply[] createArray(int count) {
            return new IMAutoReply[count];
        }

        @Override
        public IMAutoReply createInstance(int flag) {
            // Returns a new instance for flag 20656 only, and null otherwise.
            switch (flag) {
                case 20656:
                    return new IMAutoReply();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<IMAutoReply> CREATOR = new Parcelable.Creator<IMAutoReply>() {
        public IMAutoReply createFromParcel(Parcel source) {
            return new IMAutoReply(source);
        }

        public IMAutoReply[] newArray(int size) {
            return new IMAutoReply[size];
        }
    };
    /**
     * 返回的请求状态
     */
    @SerializedName("code")
    public int code;
    /**
     * 自动回复的内容
     */
    @SerializedName("data")
    public IMAutoReplyData data;
    /**
     * 错误信息
     */
    @SerializedName("errorMsg")
    public String errorMsg;

    /**
     * Reads data as a nested object through IMAutoReplyData.DECODER, code as an int and errorMsg
     * as a string. Other tags are skipped, and fields missing from the stream keep their defaults.
     */
    public void decode(ArchiveDecoder flag) throws ArchiveException {
        int tag;
        while ((tag = flag.nextFieldHash()) > 0) {
            switch (tag) {
                case 61316:
                    data = flag.readObject(IMAutoReplyData.DECODER);
                    continue;
                case 44483:
                    code = flag.readInt();
                    continue;
                case 37743:
                    errorMsg = flag.readString();
                    continue;
                default:
                    flag.skipAny();
                    continue;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(37743);
        parcel.writeString(this.errorMsg);
        parcel.writeInt(61316);
        // writeParcelable writes the class name before the object, or a null marker when data is
        // null. The constructor's readParcelable reads that back into data.
        parcel.writeParcelable(this.data, flags);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        //结束标志
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public IMAutoReply() {
    }

    private IMAutoReply(Parcel in) {
        while (true) {
            int tmpmType = in.readInt();
            //把结束标志去掉
            if (tmpmType == -1) {
                break;
            }
            switch (tmpmType) {
                case 61316:
                    // readParcelable uses the class loader passed here to load the class named in
                    // the parcel and find its CREATOR.
                    data = (IMAutoReplyData) in.readParcelable(new SingleClassLoader(IMAutoReplyData.class));
                    break;
                case 44483:
                    code = in.readInt();
                    break;
                case 37743:
                    errorMsg = in.readString();
                    break;

            }
        }
    }

    /**
     * A null or empty input returns null. Each non-null reply becomes a DPObject, and null entries
     * stay null.
     */
    public static DPObject[] toDPObjectArray(IMAutoReply[] array) {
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
     * A null data is stored as null instead of calling toDPObject on it.
     */
    public DPObject toDPObject() {
        return new DPObject("IMAutoReply").edit()
                .put("errorMsg", errorMsg)
                .put("data", data == null ? null : data.toDPObject())
                .put("code", code)
                .build();
    }

    /**
     * Gson writes data as a nested JSON object, using IMAutoReplyData's field keys.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
