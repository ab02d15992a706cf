/*
 * Wraps an array of ImMessageData records together with a few list-level values and an ImAccess
 * object, offering the same archive, Parcel, DPObject and JSON conversions. Every conversion of
 * the array delegates to the element class: ImMessageData.DECODER for archive reading, its CREATOR
 * and writeToParcel for parcels, and its toDPObjectArray for DPObjects.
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

public class ImMessageList implements Parcelable, ArchiveDecodable, Serializable {
    static {
        PaladinResources.record("d37a2728200ccf8b1d72f320294bf9e7");
    }

    @SerializedName("imAccess")
    public ImAccess imAccess;

    @SerializedName("chatType")
    public int chatType;

    @SerializedName("headLine")
    public String headLine;

    @SerializedName("shopType")
    public int shopType;

    @SerializedName("rangeTime")
    public int rangeTime;

    @SerializedName("messageList")
    public ImMessageData[] messageList;

    public static final Creator<ImMessageList> CREATOR = new Creator<ImMessageList>() {
        @Override
        public ImMessageList[] newArray(int size) {
            return new ImMessageList[size];
        }

        @Override
        public ImMessageList createFromParcel(Parcel source) {
            return new ImMessageList(source);
        }
    };

    /**
     * Returns an empty list object only for its own type code and null otherwise; decode fills it
     * afterwards.
     */
    public static final ArchiveFactory<ImMessageList> DECODER = new ArchiveFactory<ImMessageList>() {
        @Override
        public ImMessageList[] createArray(int size) {
            return new ImMessageList[size];
        }

        @Override
        public ImMessageList createInstance(int type) {
            if (type == 52282) {
                return new ImMessageList();
            }
            return null;
        }
    };

    @Override
    public void decode(ArchiveDecoder f) throws ArchiveException {
        while (true) {
            int hash = f.nextField();
            // a non-positive hash marks the end of the object
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 54855:
                    imAccess = f.readObject(ImAccess.DECODER);
                    break;
                case 55125:
                    chatType = f.readInt();
                    break;
                case 42817:
                    headLine = f.readString();
                    break;
                case 14389:
                    shopType = f.readInt();
                    break;
                case 29487:
                    rangeTime = f.readInt();
                    break;
                case 24190:
                    // readArray builds the array through ImMessageData.DECODER, so each element
                    // runs ImMessageData.decode up to its own end marker.
                    messageList = f.readArray(ImMessageData.DECODER);
                    break;
                default:
                    f.skip();
                    break;
            }
        }
    }

    /**
     * Writes tagged values and then -1, the same shape ImMessageData uses, so the private
     * constructor can accept them in any order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // each value is preceded by its field hash; -1 ends the record
        dest.writeInt(54855);
        dest.writeParcelable(this.imAccess, flags);
        dest.writeInt(55125);
        dest.writeInt(this.chatType);
        dest.writeInt(42817);
        dest.writeString(this.headLine);
        dest.writeInt(14389);
        dest.writeInt(this.shopType);
        dest.writeInt(24190);
        // writeTypedArray writes the length and then each element through
        // ImMessageData.writeToParcel, so each element carries its own -1 terminator inside this
        // record. A null array is written as a length of -1.
        dest.writeTypedArray(this.messageList, flags);
        dest.writeInt(29487);
        dest.writeInt(this.rangeTime);
        dest.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ImMessageList() {
    }

    /**
     * Reads tags until -1, as ImMessageData's constructor does. The array case must consume
     * exactly what writeTypedArray wrote; createTypedArray does this by calling
     * ImMessageData.CREATOR for each element and returns null for a -1 length.
     */
    private ImMessageList(Parcel in) {
        while (true) {
            switch (in.readInt()) {
                case 14389:
                    this.shopType = in.readInt();
                    break;
                case 24190:
                    this.messageList = in.createTypedArray(ImMessageData.CREATOR);
                    break;
                case 29487:
                    this.rangeTime = in.readInt();
                    break;
                case 55125:
                    this.chatType = in.readInt();
                    break;
                case 42817:
                    this.headLine = in.readString();
                    break;
                case 54855:
                    // ImAccess is rebuilt through readParcelable with a loader constructed from
                    // ImAccess.class; a null written earlier is read back as null.
                    this.imAccess = (ImAccess) in.readParcelable(new SingleClassLoader(ImAccess.class));
                    break;
                case 0xffffffff:
                    return;
            }
        }
    }

    /**
     * Follows the same rule as ImMessageData.toDPObjectArray: a null or empty input gives null,
     * and null entries stay null in place.
     */
    public static DPObject[] toDPObjectArray(ImMessageList[] array) {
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

    /**
     * The key imAccess stays lowercase while the others are capitalised. An empty or null
     * messageList is stored as null because ImMessageData.toDPObjectArray returns null for both.
     */
    public DPObject toDPObject() {
        return new DPObject("ImMessageList").edit().putObject("imAccess", this.imAccess == null ? null : this.imAccess.toDPObject()).putInt("ChatType", this.chatType).putString("HeadLine", this.headLine).putInt("ShopType", this.shopType).putArray("MessageList", ImMessageData.toDPObjectArray(this.messageList)).putInt("RangeTime", this.rangeTime).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
