/*
 * Carries the result of a quick-reply operation as an integer code, an error message and a data
 * string. It converts that result between the archive stream, an Android Parcel, a DPObject and
 * JSON. Each field is keyed by the same integer in decode, writeToParcel and the Parcel
 * constructor: 61316 for data, 37743 for errorMsg and 44483 for code. The Parcel form ends with
 * -1. Fields missing from the input keep their defaults, null for the strings and 0 for code.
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
 * 快捷回复操作结果数据结构
 */

public class QuickReplyOperateResultDo implements Parcelable, ArchiveDecodable, Serializable {
    static {
        PaladinResources.record("0dff749b8e18a920c8262a2dceee213d");
    }

    public static final ArchiveFactory<QuickReplyOperateResultDo> DECODER = new ArchiveFactory<QuickReplyOperateResultDo>() {
        @Override
        public QuickReplyOperateResultDo[] createArray(int size) {
            return new QuickReplyOperateResultDo[size];
        }

        @Override
        public QuickReplyOperateResultDo createInstance(int header) {
            switch(header){
                // Only header 52357 produces an instance; other headers yield null.
                case 52357:
                    return new QuickReplyOperateResultDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<QuickReplyOperateResultDo> CREATOR = new Parcelable.Creator<QuickReplyOperateResultDo>() {
        public QuickReplyOperateResultDo createFromParcel(Parcel source) {
            return new QuickReplyOperateResultDo(source);
        }

        public QuickReplyOperateResultDo[] newArray(int size) {
            return new QuickReplyOperateResultDo[size];
        }
    };
    @SerializedName("errorMsg")
    public String errorMsg;
    @SerializedName("data")
    public String data;
    @SerializedName("code")
    public int code;

    public void decode(ArchiveDecoder filter) throws ArchiveException {
        int type;
        // Tag order in the stream does not matter, because each tag sets its own field; a repeated
        // tag overwrites the earlier value.
        while ((type = filter.readMemberHash()) > 0) {
            if(type == 61316) {
                this.data = filter.readString();
            } else if(type == 37743) {
                this.errorMsg = filter.readString();
            } else if(type == 44483) {
                this.code = filter.readInt();
            }else {
                filter.skipAny();
            }
        }
    }

    /**
     * Writes data, errorMsg and code in that order while the constructor's switch lists them
     * differently. This works because reading dispatches on each tag, not on position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(61316);
        dest.writeString(this.data);
        dest.writeInt(37743);
        dest.writeString(this.errorMsg);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(-1);
    }

    private QuickReplyOperateResultDo(Parcel in) {
        int type;
        while (true){
            type = in.readInt();
            if(type == -1){
                break;
            }
            switch(type){
                // Each case must read exactly the type written after its tag, a String for the two
                // messages and an int for code. A mismatch would shift every later read in the
                // Parcel.
                case 37743:
                    this.errorMsg = in.readString();
                    break;
                case 61316:
                    this.data = in.readString();
                    break;
                case 44483:
                    this.code = in.readInt();
                    break;
            }
        }
    }

    public QuickReplyOperateResultDo() {
    }

    public int describeContents() {
        return 0;
    }

    public static DPObject[] toDPObjectArray(QuickReplyOperateResultDo[] items) {
        if(items != null && items.length > 0) {
            DPObject[] objects = new DPObject[items.length];
            int length = items.length;

            for(int i = 0; i < length; ++i) {
                if(items[i] != null) {
                    objects[i] = items[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }

            return objects;
        } else {
            return null;
        }
    }

    public DPObject toDPObject() {
        return new DPObject("QuickReplyOperateResultDo").edit().put("data", this.data).put("errorMsg", this.errorMsg).put("code", this.code).build();
    }

    /**
     * Gson leaves out null fields by default, so a result with only the default code serializes as
     * {"code":0}.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
