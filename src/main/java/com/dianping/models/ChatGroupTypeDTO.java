/*
 * Holds a chat group category, made of a type name and an integer type id, and converts it between
 * an archive stream, an Android Parcel, a DPObject and JSON. DECODER makes empty instances that
 * decode fills. CREATOR rebuilds instances through the private Parcel constructor, which reads
 * back what writeToParcel wrote. Both parcel methods rely on the same layout: a tag before each
 * value, ended by -1.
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

import java.io.Serializable;

/**
 * 群分类
 */
public class ChatGroupTypeDTO implements Parcelable, ArchiveDecodable, Serializable {
    static {
        PaladinResources.record("c5c06973939576ff79cbda624512f4e5");
    }

    /**
     * createInstance returns a new instance only for flag 28808 and null for every other flag, so
     * callers get null for any other value.
     */
    public static final ArchiveFactory<ChatGroupTypeDTO> DECODER = new ArchiveFactory<ChatGroupTypeDTO>() {
        @Override
        public ChatGroupTypeDTO[] createArray(int count) {
            return new ChatGroupTypeDTO[count];
        }

        @Override
        public ChatGroupTypeDTO createInstance(int flag) {
            switch (flag) {
                case 28808:
                    return new ChatGroupTypeDTO();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<ChatGroupTypeDTO> CREATOR = new Parcelable.Creator<ChatGroupTypeDTO>() {

        @Override
        public ChatGroupTypeDTO createFromParcel(Parcel source) {
            return new ChatGroupTypeDTO(source);
        }

        @Override
        public ChatGroupTypeDTO[] newArray(int size) {
            return new ChatGroupTypeDTO[size];
        }
    };

    /**
     * 群类型名称
     */
    @SerializedName("typeName")
    public String typeName;

    /**
     * 群类型id
     */
    @SerializedName("type")
    public int type;

    /**
     * Loops until nextFieldHash gives zero or less. Tag 34632 reads typeName as a string, 36620
     * reads type as an int, and any other tag has its value skipped so the stream stays aligned.
     */
    public void decode(ArchiveDecoder flag) throws ArchiveException {
        int tag;
        while ((tag = flag.nextFieldHash()) > 0) {
            switch (tag) {
                case 34632:
                    typeName = flag.readString();
                    continue;
                case 36620:
                    type = flag.readInt();
                    continue;
                default:
                    flag.skipAny();
                    continue;
            }
        }
    }

    /**
     * The closing -1 must stay last, because the Parcel constructor stops there. Each tag must be
     * followed by exactly the value type the constructor reads for it.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(34632);
        parcel.writeString(this.typeName);
        parcel.writeInt(36620);
        parcel.writeInt(this.type);
        //结束标志
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public ChatGroupTypeDTO() {
    }

    /**
     * A parcel body holding only -1 leaves typeName null and type 0.
     */
    private ChatGroupTypeDTO(Parcel in) {
        while (true) {
            int tmpmType = in.readInt();
            //把结束标志去掉
            if (tmpmType == -1) {
                break;
            }
            switch (tmpmType) {
                case 34632:
                    typeName = in.readString();
                    break;
                case 36620:
                    type = in.readInt();
                    break;

            }
        }
    }

    /**
     * A null or empty input gives null rather than an empty array. Null elements map to null at
     * the same index.
     */
    public static DPObject[] toDPObjectArray(ChatGroupTypeDTO[] array) {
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
        return new DPObject("ChatGroupTypeDTO").edit()
                .put("typeName", typeName)
                .put("type", type)
                .build();
    }

    /**
     * With Gson's default settings, typeName is left out when it is null, but type is always
     * written.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
