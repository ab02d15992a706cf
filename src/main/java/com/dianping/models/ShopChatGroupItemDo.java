/*
 * Describes one chat group entry with sixteen fields covering the shop, the user, the last
 * message, the unread count, a blocked value and timing. It moves that entry between the archive
 * stream, an Android Parcel, a DPObject and JSON. decode and the Parcel constructor switch over
 * the same sixteen integer tags that writeToParcel emits, so each field's tag must stay identical
 * in all three places. Unlike the QuickReply classes it is not Serializable. Its switches list
 * tags in ascending order, while writeToParcel writes them in its own order.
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

public class ShopChatGroupItemDo implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.record("fde9c8616c8d0f384ec279ea2c3ca764");
    }

    /**
     * createInstance accepts only header 44245 and returns null otherwise; createArray supplies a
     * typed array when an array of these entries is read.
     */
    public static final ArchiveFactory<ShopChatGroupItemDo> DECODER = new ArchiveFactory<ShopChatGroupItemDo>() {
        public ShopChatGroupItemDo[] createArray(int size) {
            return new ShopChatGroupItemDo[size];
        }

        public ShopChatGroupItemDo createInstance(int header) {
            switch (header) {
                case 44245:
                    return new ShopChatGroupItemDo();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<ShopChatGroupItemDo> CREATOR = new Parcelable.Creator<ShopChatGroupItemDo>() {
        public ShopChatGroupItemDo createFromParcel(Parcel source) {
            return new ShopChatGroupItemDo(source);
        }

        public ShopChatGroupItemDo[] newArray(int size) {
            return new ShopChatGroupItemDo[size];
        }
    };
    @SerializedName("lastMessageTimeStr")
    public String lastMessageTimeStr;
    @SerializedName("rangeTime")
    public int rangeTime;
    @SerializedName("fromShop")
    public String fromShop;
    @SerializedName("shopLogo")
    public String shopLogo;
    @SerializedName("userFace")
    public String userFace;
    /**
     * Kept as a String and read with readString, unlike the int ids chatGroupId and lastMessageId.
     * Changing its type means changing decode, both Parcel methods and the JSON shape together.
     */
    @SerializedName("userId")
    public String userId;
    @SerializedName("chatGroupId")
    public int chatGroupId;
    /**
     * Held as an int, not a boolean, in every form: archive, Parcel, DPObject and JSON.
     */
    @SerializedName("blocked")
    public int blocked;
    @SerializedName("unReadNum")
    public int unReadNum;
    @SerializedName("lastMessage")
    public String lastMessage;
    @SerializedName("lastMessageId")
    public int lastMessageId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("branchName")
    public String branchName;
    @SerializedName("cityName")
    public String cityName;
    /**
     * Also a String, read with readString in both decode and the Parcel constructor.
     */
    @SerializedName("shopId")
    public String shopId;
    @SerializedName("shopType")
    public int shopType;

    public ShopChatGroupItemDo() {
    }

    public void decode(ArchiveDecoder filter) throws ArchiveException {
        int type;
        // The loop ends when readMemberHash returns 0 or less. The default branch calls skipAny so
        // an unknown member's value is consumed before the next tag is read.
        while ((type = filter.readMemberHash()) > 0) {
            switch (type) {
                case 1723:
                    this.lastMessageId = filter.readInt();
                    break;
                case 3217:
                    this.unReadNum = filter.readInt();
                    break;
                case 3308:
                    this.userName = filter.readString();
                    break;
                case 8020:
                    this.blocked = filter.readInt();
                    break;
                case 9193:
                    this.branchName = filter.readString();
                    break;
                case 13327:
                    this.fromShop = filter.readString();
                    break;
                case 13467:
                    this.shopId = filter.readString();
                    break;
                case 17062:
                    this.shopLogo = filter.readString();
                    break;
                case 29140:
                    this.cityName = filter.readString();
                    break;
                case 38971:
                    this.shopType = filter.readInt();
                    break;
                case 43231:
                    this.userFace = filter.readString();
                    break;
                case 47528:
                    this.lastMessage = filter.readString();
                    break;
                case 51865:
                    this.rangeTime = filter.readInt();
                    break;
                case 57453:
                    this.userId = filter.readString();
                    break;
                case 58549:
                    this.lastMessageTimeStr = filter.readString();
                    break;
                case 60273:
                    this.chatGroupId = filter.readInt();
                    break;
                default:
                    filter.skipAny();
                    break;
            }
        }
    }

    /**
     * Writes every field followed by -1. A null string is written as null and read back as null by
     * readString, so it survives the round trip. The order differs from the constructor's switch,
     * but each value directly follows its own tag.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(58549);
        dest.writeString(this.lastMessageTimeStr);
        dest.writeInt(51865);
        dest.writeInt(this.rangeTime);
        dest.writeInt(13327);
        dest.writeString(this.fromShop);
        dest.writeInt(17062);
        dest.writeString(this.shopLogo);
        dest.writeInt(43231);
        dest.writeString(this.userFace);
        dest.writeInt(57453);
        dest.writeString(this.userId);
        dest.writeInt(60273);
        dest.writeInt(this.chatGroupId);
        dest.writeInt(8020);
        dest.writeInt(this.blocked);
        dest.writeInt(3217);
        dest.writeInt(this.unReadNum);
        dest.writeInt(47528);
        dest.writeString(this.lastMessage);
        dest.writeInt(1723);
        dest.writeInt(this.lastMessageId);
        dest.writeInt(3308);
        dest.writeString(this.userName);
        dest.writeInt(9193);
        dest.writeString(this.branchName);
        dest.writeInt(29140);
        dest.writeString(this.cityName);
        dest.writeInt(38971);
        dest.writeInt(this.shopType);
        dest.writeInt(13467);
        dest.writeString(this.shopId);
        dest.writeInt(-1);
    }

    private ShopChatGroupItemDo(Parcel in) {
        int type;
        while (true) {
            type = in.readInt();
            // -1 is the terminator that writeToParcel writes last. Returning here leaves any field
            // not seen at its default, null or 0.
            if (type == -1) {
                return;
            }
            switch (type) {
                case 1723:
                    this.lastMessageId = in.readInt();
                    break;
                case 3217:
                    this.unReadNum = in.readInt();
                    break;
                case 3308:
                    this.userName = in.readString();
                    break;
                case 8020:
                    this.blocked = in.readInt();
                    break;
                case 9193:
                    this.branchName = in.readString();
                    break;
                case 13327:
                    this.fromShop = in.readString();
                    break;
                case 13467:
                    this.shopId = in.readString();
                    break;
                case 17062:
                    this.shopLogo = in.readString();
                    break;
                case 29140:
                    this.cityName = in.readString();
                    break;
                case 38971:
                    this.shopType = in.readInt();
                    break;
                case 43231:
                    this.userFace = in.readString();
                    break;
                case 47528:
                    this.lastMessage = in.readString();
                    break;
                case 51865:
                    this.rangeTime = in.readInt();
                    break;
                case 57453:
                    this.userId = in.readString();
                    break;
                case 58549:
                    this.lastMessageTimeStr = in.readString();
                    break;
                case 60273:
                    this.chatGroupId = in.readInt();
                    break;
                default:
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A null slot stays null at its index, and a null or empty input returns null.
     */
    public static DPObject[] toDPObjectArray(ShopChatGroupItemDo[] items) {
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
        // Keys match the @SerializedName names, so the DPObject and the JSON from toJson use the
        // same field names. Int fields go in as ints and the rest as Strings.
        return (new DPObject("ShopChatGroupItemDo")).edit().put("lastMessageTimeStr", this.lastMessageTimeStr).put("rangeTime", this.rangeTime).put("fromShop", this.fromShop).put("shopLogo", this.shopLogo).put("userFace", this.userFace).put("userId", this.userId).put("chatGroupId", this.chatGroupId).put("blocked", this.blocked).put("unReadNum", this.unReadNum).put("lastMessage", this.lastMessage).put("lastMessageId", this.lastMessageId).put("userName", this.userName).put("branchName", this.branchName).put("cityName", this.cityName).put("shopType", this.shopType).put("shopId", this.shopId).build();
    }

    /**
     * Gson writes the sixteen instance fields and skips the static DECODER and CREATOR; null
     * strings are omitted by default.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
