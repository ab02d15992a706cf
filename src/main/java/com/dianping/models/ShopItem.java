/*
 * Represents one selectable item with an id, a name, a parent item id and a selected flag,
 * converted between the archive stream, an Android Parcel, a DPObject and JSON. Tags 30356, 45617,
 * 46494 and 60946 key the four fields in decode and in both Parcel methods, and the Parcel form
 * ends with -1. The Parcel stores the boolean selected as an int, 1 for true and 0 for false. The
 * constructor turns it back by comparing with 1.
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

public class ShopItem implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.record("552f5f17e36494e70415231ddacfd931");
    }

    /**
     * Only header 11273 creates an instance; other headers give null.
     */
    public static final ArchiveFactory<ShopItem> DECODER = new ArchiveFactory<ShopItem>() {
        public ShopItem[] createArray(int size) {
            return new ShopItem[size];
        }

        public ShopItem createInstance(int header) {
            switch (header) {
                case 11273:
                    return new ShopItem();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<ShopItem> CREATOR = new Parcelable.Creator<ShopItem>() {
        public ShopItem createFromParcel(Parcel source) {
            return new ShopItem(source);
        }

        public ShopItem[] newArray(int size) {
            return new ShopItem[size];
        }
    };
    @SerializedName("parentItemId")
    public String parentItemId;
    /**
     * Read with readBoolean from the archive but carried as an int in the Parcel.
     */
    @SerializedName("selected")
    public boolean selected;
    @SerializedName("itemName")
    public String itemName;
    @SerializedName("itemId")
    public String itemId;

    public void decode(ArchiveDecoder filter) throws ArchiveException {
        int type;
        while ((type = filter.readMemberHash()) > 0) {
            switch (type) {
                case 30356:
                    this.parentItemId = filter.readString();
                    break;
                case 45617:
                    this.itemId = filter.readString();
                    break;
                case 46494:
                    this.selected = filter.readBoolean();
                    break;
                case 60946:
                    this.itemName = filter.readString();
                    break;
                default:
                    // Unknown members are consumed by skipAny, which keeps the stream positioned
                    // on the next tag.
                    filter.skipAny();
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(30356);
        dest.writeString(this.parentItemId);
        dest.writeInt(46494);
        // For example, selected=true writes 46494 and then 1, and false writes 46494 and then 0.
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeInt(60946);
        dest.writeString(this.itemName);
        dest.writeInt(45617);
        dest.writeString(this.itemId);
        dest.writeInt(-1);
    }

    public ShopItem() {
    }

    private ShopItem(Parcel in) {
        int type;
        while (true) {
            type = in.readInt();
            if (type == -1) {
                return;
            }
            switch (type) {
                case 30356:
                    this.parentItemId = in.readString();
                    break;
                case 45617:
                    this.itemId = in.readString();
                    break;
                case 46494:
                    // Any value other than 1 reads as false, so both 0 and 2 give false.
                    this.selected = in.readInt() == 1;
                    break;
                case 60946:
                    this.itemName = in.readString();
                    break;
                default:
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public static DPObject[] toDPObjectArray(ShopItem[] items) {
        if (items != null && items.length > 0) {
            DPObject[] objects = new DPObject[items.length];
            int length = items.length;

            for (int i = 0; i < length; ++i) {
                if (items[i] != null) {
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
        // selected goes in here as a boolean, not as the int used in the Parcel.
        return (new DPObject("ShopItem")).edit().put("parentItemId", this.parentItemId).put("selected", this.selected).put("itemName", this.itemName).put("itemId", this.itemId).build();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
