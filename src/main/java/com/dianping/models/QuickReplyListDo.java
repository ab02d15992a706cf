/*
 * Wraps an array of QuickReplyDo and carries it through the archive stream, an Android Parcel, a
 * DPObject and JSON, handing each element to QuickReplyDo. decode reads the array with
 * QuickReplyDo.DECODER, and the Parcel path writes it as a typed array and reads it back through
 * QuickReplyDo.CREATOR. toDPObject converts the elements with QuickReplyDo.toDPObjectArray. The
 * array travels under tag 61426 in both the archive and the Parcel forms.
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
 * 商家回复内容的数据结构
 */

public class QuickReplyListDo implements Parcelable, ArchiveDecodable, Serializable {
    static {
        PaladinResources.record("78b29416dd1efa5f7dc06b03410045a9");
    }

    public static final ArchiveFactory<QuickReplyListDo> DECODER = new ArchiveFactory<QuickReplyListDo>() {
        @Override
        public QuickReplyListDo[] createArray(int size) {
            return new QuickReplyListDo[size];
        }

        @Override
        public QuickReplyListDo createInstance(int header) {
            switch(header){
                // Only header 41658 produces an instance, and any other header yields null.
                case 41658:
                    return new QuickReplyListDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<QuickReplyListDo> CREATOR = new Parcelable.Creator<QuickReplyListDo>() {
        public QuickReplyListDo createFromParcel(Parcel source) {
            return new QuickReplyListDo(source);
        }

        public QuickReplyListDo[] newArray(int size) {
            return new QuickReplyListDo[size];
        }
    };
    @SerializedName("quickReplyDoList")
    public QuickReplyDo[] quickReplyDoList;


    @Override
    public void decode(ArchiveDecoder filter) throws ArchiveException {
        int type;
        while ((type = filter.readMemberHash()) > 0) {
            if(type == 61426) {
                // Elements are decoded through QuickReplyDo.DECODER, so their header and tags must
                // match what that class expects.
                this.quickReplyDoList = filter.readArray(QuickReplyDo.DECODER);
            }else {
                filter.skipAny();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(61426);
        // writeTypedArray writes the length and then each element through its own writeToParcel,
        // with -1 as the length of a null array. createTypedArray in the constructor reverses
        // this, so a null list comes back as null.
        dest.writeTypedArray(this.quickReplyDoList,flags);
        dest.writeInt(-1);
    }

    private QuickReplyListDo(Parcel in) {
        int type;
        while (true){
            type = in.readInt();
            if(type == -1){
                break;
            }
            switch(type){
                case 61426:
                    this.quickReplyDoList = in.createTypedArray(QuickReplyDo.CREATOR);
                    break;
            }
        }
    }

    public QuickReplyListDo() {
    }

    public int describeContents() {
        return 0;
    }

    public static DPObject[] toDPObjectArray(QuickReplyListDo[] items) {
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
        // A null or empty list becomes null under quickReplyDoList, since toDPObjectArray returns
        // null in both cases.
        return new DPObject("QuickReplyListDo").edit().put("quickReplyDoList",QuickReplyDo.toDPObjectArray(this.quickReplyDoList)).build();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
