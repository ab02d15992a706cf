/*
 * Holds one quick reply as a name and an integer id, and moves it between four forms: the archive
 * stream read by decode, an Android Parcel written by writeToParcel and read back by the private
 * constructor, a DPObject built by toDPObject, and a Gson JSON string. The archive and Parcel
 * paths key each field with the same integer, 14453 for the name and 27873 for the id. A tag
 * changed in one of decode, writeToParcel or the Parcel constructor must be changed in all three.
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
 * 商家回复对象数据结构
 */

public class QuickReplyDo implements Parcelable, ArchiveDecodable, Serializable {

    static {
        PaladinResources.record("a471fa67d0101bfb3162b0f950bd7338");
    }

    /**
     * createInstance builds an empty object only for header 43372 and returns null for any other
     * header, so callers get null rather than an exception for an unknown header.
     */
    public static final ArchiveFactory<QuickReplyDo> DECODER = new ArchiveFactory<QuickReplyDo>() {
        @Override
        public QuickReplyDo[] createArray(int size) {
            return new QuickReplyDo[size];
        }

        @Override
        public QuickReplyDo createInstance(int header) {
            switch(header){
                case 43372:
                    return new QuickReplyDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<QuickReplyDo> CREATOR = new Parcelable.Creator<QuickReplyDo>() {
        public QuickReplyDo createFromParcel(Parcel source) {
            return new QuickReplyDo(source);
        }

        public QuickReplyDo[] newArray(int size) {
            return new QuickReplyDo[size];
        }
    };
    @SerializedName("quickReplyName")
    public String quickReplyName;
    @SerializedName("quickReplyId")
    public int quickReplyId;


    @Override
    public void decode(ArchiveDecoder filter) throws ArchiveException {
        int type;
        // The loop reads tags until readMemberHash returns zero or less. Unknown tags go to
        // skipAny, which consumes their value so the next read lands on a tag.
        while ((type = filter.readMemberHash()) > 0) {
            if(type == 14453) {
                this.quickReplyName = filter.readString();
            } else if(type == 27873) {
                this.quickReplyId = filter.readInt();
            }else{
                filter.skipAny();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(14453);
        dest.writeString(this.quickReplyName);
        dest.writeInt(27873);
        dest.writeInt(this.quickReplyId);
        // -1 ends the tagged list, and the Parcel constructor loops until it reads it; without it
        // the reader would run on past this object's data.
        dest.writeInt(-1);
    }

    private QuickReplyDo(Parcel in) {
        int type;
        while (true){
            type = in.readInt();
            if(type == -1){
                break;
            }
            switch(type){
                case 14453:
                    this.quickReplyName = in.readString();
                    break;
                case 27873:
                    this.quickReplyId = in.readInt();
                    break;
            }
        }
    }

    public QuickReplyDo() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Converts element by element and keeps a null slot as null at the same index; a null or
     * zero-length input returns null, not an empty array.
     */
    public static DPObject[] toDPObjectArray(QuickReplyDo[] items) {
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
    public DPObject toDPObject(){
        return new DPObject("QuickReplyDo").edit().put("quickReplyName",this.quickReplyName).put("quickReplyId",this.quickReplyId).build();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
