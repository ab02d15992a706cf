/*
 * Holds a shop's business card (branch, phone, city, shop id, user picture and shop name) and
 * moves it between four forms: an archive stream read by decode, an Android Parcel, a DPObject and
 * a Gson JSON string. DECODER creates empty instances that decode then fills field by field from
 * the stream. CREATOR rebuilds an instance through the private Parcel constructor. writeToParcel
 * and that constructor share one format of an int tag followed by a value, closed by -1, so both
 * must use the same tags and value types. The class also implements Serializable, so Java
 * serialization writes all six fields as well.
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
 * 名片信息
 */
public class BusinessCardDO implements Parcelable, ArchiveDecodable, Serializable {
    static {
        PaladinResources.record("69bd237cff6a641f942641e47e73a4be");
    }

    /**
     * Factory used by the archive decoder: createArray sizes result arrays, and createInstance
     * gives an empty card only when flag is 47158, returning null for any other flag.
     */
    public static final ArchiveFactory<BusinessCardDO> DECODER = new ArchiveFactory<BusinessCardDO>() {
        @Override
        public BusinessCardDO[] createArray(int count) {
            return new BusinessCardDO[count];
        }

        @Override
        public BusinessCardDO createInstance(int flag) {
            switch (flag) {
                case 47158:
                    return new BusinessCardDO();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<BusinessCardDO> CREATOR = new Parcelable.Creator<BusinessCardDO>() {

        @Override
        public BusinessCardDO createFromParcel(Parcel source) {
            return new BusinessCardDO(source);
        }

        @Override
        public BusinessCardDO[] newArray(int size) {
            return new BusinessCardDO[size];
        }
    };

    /**
     * 分店名称
     */
    @SerializedName("branchName")
    public String branchName;

    /**
     * 电话
     */
    @SerializedName("phone")
    public String phone;

    /**
     * 城市名称
     */
    @SerializedName("cityName")
    public String cityName;

    /**
     * 商户id
     */
    @SerializedName("shopId")
    public int shopId;

    /**
     * 用户头像url
     */
    @SerializedName("userPicUrl")
    public String userPicUrl;

    /**
     * 商户名称
     */
    @SerializedName("shopName")
    public String shopName;

    /**
     * Reads tag/value pairs until nextFieldHash returns zero or less. Each known tag reads one
     * value of its field's type, so tags may arrive in any order. Fields that never appear keep
     * their current values, which are null or 0 on a fresh instance.
     */
    public void decode(ArchiveDecoder flag) throws ArchiveException {
        int tag;
        while ((tag = flag.nextFieldHash()) > 0) {
            switch (tag) {
                case 9193:
                    branchName = flag.readString();
                    continue;
                case 15157:
                    phone = flag.readString();
                    continue;
                case 29140:
                    cityName = flag.readString();
                    continue;
                case 13467:
                    shopId = flag.readInt();
                    continue;
                case 4629:
                    userPicUrl = flag.readString();
                    continue;
                case 46537:
                    shopName = flag.readString();
                    continue;
                default:
                    // An unknown tag has its value skipped, so the next nextFieldHash call starts
                    // at the following tag instead of inside this value.
                    flag.skipAny();
                    continue;
            }
        }
    }

    /**
     * Writes each field as its tag and then its value, using the same tags as decode. shopId is
     * the only field written with writeInt, so the Parcel constructor must read it with readInt to
     * stay aligned. writeString accepts null, and readString gives it back as null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(9193);
        parcel.writeString(this.branchName);
        parcel.writeInt(15157);
        parcel.writeString(this.phone);
        parcel.writeInt(29140);
        parcel.writeString(this.cityName);
        parcel.writeInt(13467);
        parcel.writeInt(this.shopId);
        parcel.writeInt(4629);
        parcel.writeString(this.userPicUrl);
        parcel.writeInt(46537);
        parcel.writeString(this.shopName);
        //结束标志
        parcel.writeInt(-1);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public BusinessCardDO() {
    }

    /**
     * Reads tags until it reaches the -1 that writeToParcel writes last. Each case consumes
     * exactly the value its tag was written with, so the loop picks up the next tag right after
     * it.
     */
    private BusinessCardDO(Parcel in) {
        while (true) {
            int tmpmType = in.readInt();
            //把结束标志去掉
            if (tmpmType == -1) {
                break;
            }
            switch (tmpmType) {
                case 9193:
                    branchName = in.readString();
                    break;
                case 15157:
                    phone = in.readString();
                    break;
                case 29140:
                    cityName = in.readString();
                    break;
                case 13467:
                    shopId = in.readInt();
                    break;
                case 4629:
                    userPicUrl = in.readString();
                    break;
                case 46537:
                    shopName = in.readString();
                    break;

            }
        }
    }

    /**
     * Returns null, not an empty array, for a null or zero-length input. Otherwise the result has
     * the same length and null slots stay null; for example, [card, null] gives
     * [card.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(BusinessCardDO[] array) {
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
        return new DPObject("BusinessCardDO").edit()
                .put("branchName", branchName)
                .put("phone", phone)
                .put("cityName", cityName)
                .put("shopId", shopId)
                .put("userPicUrl", userPicUrl)
                .put("shopName", shopName)
                .build();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
