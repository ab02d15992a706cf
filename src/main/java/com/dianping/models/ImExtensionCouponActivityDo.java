/*
 * Holds one coupon or activity entry, mostly strings plus four ints, and converts it between an
 * archive stream, an Android Parcel, and DPObject or Gson JSON forms. decode and the private
 * Parcel constructor share the same 26 tag values. Each loops over tags and assigns whichever
 * field a tag selects, so member order in the input does not matter. writeToParcel writes each
 * field after its tag, using decimal literals for most tags and hex for some, and ends with -1,
 * the only tag that lets the Parcel constructor return. Adding a field means adding its tag in all
 * three places with matching read and write types.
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

public class ImExtensionCouponActivityDo implements Parcelable, ArchiveDecodable, Serializable
{
    /**
     * createInstance returns a new instance only when its argument equals 0x002153 and null
     * otherwise; createArray only allocates.
     */
    public static final ArchiveFactory<ImExtensionCouponActivityDo> DECODER = new ArchiveFactory<ImExtensionCouponActivityDo>()
    {
        @Override
        public ImExtensionCouponActivityDo createInstance(int i)
        {
            if(i == 0x002153)
                return new ImExtensionCouponActivityDo();
            return null;
        }

        @Override
        public ImExtensionCouponActivityDo[] createArray(int i)
        {
            return new ImExtensionCouponActivityDo[i];
        }
    };

    static
    {
        PaladinResources.register("cb08415f49e632847758667eda456d5d");
    }

    @SerializedName("couponFullCutAmountRule")
    public String couponFullCutAmountRule;

    @SerializedName("couponDiscountAmount")
    public String couponDiscountAmount;

    @SerializedName("couponDescription")
    public String couponDescription;

    @SerializedName("couponType")
    public String couponType;

    @SerializedName("activityTitle")
    public String activityTitle;

    /**
     * activityEndDate, activityBeginDate and activityDateStr are plain strings; no date parsing
     * happens in this class.
     */
    @SerializedName("activityEndDate")
    public String activityEndDate;

    @SerializedName("activityBeginDate")
    public String activityBeginDate;

    /**
     * The tag for this field, 0x003A64, is the same one ImExtensionActivityProductInfoDo uses for
     * its imSendUnitType.
     */
    @SerializedName("imSendUnitType")
    public int imSendUnitType;

    /**
     * shopId is a String and is moved with readString and writeString; changing its type means
     * changing decode, writeToParcel and the Parcel constructor together.
     */
    @SerializedName("shopId")
    public String shopId;

    @SerializedName("activityStatus")
    public int activityStatus;

    @SerializedName("interestedNum")
    public int interestedNum;

    @SerializedName("gift")
    public String gift;

    /**
     * price and originalPrice are kept as strings; this class does no arithmetic or formatting on
     * them.
     */
    @SerializedName("price")
    public String price;

    @SerializedName("originalPrice")
    public String originalPrice;

    @SerializedName("activityDateStr")
    public String activityDateStr;

    @SerializedName("activityUrl")
    public String activityUrl;

    @SerializedName("activityRule")
    public String activityRule;

    @SerializedName("activityDesc")
    public String activityDesc;

    @SerializedName("shopName")
    public String shopName;

    @SerializedName("iconPicUrl")
    public String iconPicUrl;

    @SerializedName("orderPresentPicUrl")
    public String orderPresentPicUrl;

    @SerializedName("orderPresent")
    public String orderPresent;

    @SerializedName("toShopPresentPicUrl")
    public String toShopPresentPicUrl;

    @SerializedName("toShopPresent")
    public String toShopPresent;

    @SerializedName("bizType")
    public String bizType;

    /**
     * bizId is one of four int fields, with imSendUnitType, activityStatus and interestedNum, that
     * both the archive and Parcel paths move with the int calls rather than the string ones.
     */
    @SerializedName("bizId")
    public int bizId;

    @Override
    public void decode(ArchiveDecoder archive) throws ArchiveException
    {
        // members are identified by their tag; unknown ones are skipped
        while (true)
        {
            int tag = archive.readMemberTag();
            // A tag at or below zero ends the member list.
            if (tag <= 0)
            {
                break;
            }
            switch (tag)
            {
                case 0x00EA2F:
                    couponFullCutAmountRule = archive.readString();
                    break;
                case 0x00818D:
                    couponDiscountAmount = archive.readString();
                    break;
                case 0x0047F5:
                    couponDescription = archive.readString();
                    break;
                case 0x007CD6:
                    couponType = archive.readString();
                    break;
                case 0x00F154:
                    activityTitle = archive.readString();
                    break;
                case 0x0020EF:
                    activityEndDate = archive.readString();
                    break;
                case 0x008277:
                    activityBeginDate = archive.readString();
                    break;
                case 0x003A64:
                    // Each case must use the reader that matches the member's type, readInt for
                    // this int field and readString for the string ones.
                    imSendUnitType = archive.readInt();
                    break;
                case 0x00795E:
                    shopId = archive.readString();
                    break;
                case 0x008141:
                    activityStatus = archive.readInt();
                    break;
                case 0x00DAE4:
                    interestedNum = archive.readInt();
                    break;
                case 0x00DD71:
                    gift = archive.readString();
                    break;
                case 0x00C5B5:
                    price = archive.readString();
                    break;
                case 0x007C03:
                    originalPrice = archive.readString();
                    break;
                case 0x009484:
                    activityDateStr = archive.readString();
                    break;
                case 0x00DF7C:
                    activityUrl = archive.readString();
                    break;
                case 0x00582B:
                    activityRule = archive.readString();
                    break;
                case 0x00F0B9:
                    activityDesc = archive.readString();
                    break;
                case 0x002D83:
                    shopName = archive.readString();
                    break;
                case 0x00EE0F:
                    iconPicUrl = archive.readString();
                    break;
                case 0x00445E:
                    orderPresentPicUrl = archive.readString();
                    break;
                case 0x008272:
                    orderPresent = archive.readString();
                    break;
                case 0x007512:
                    toShopPresentPicUrl = archive.readString();
                    break;
                case 0x00BA3A:
                    toShopPresent = archive.readString();
                    break;
                case 0x000BAA:
                    bizType = archive.readString();
                    break;
                case 0x009EBD:
                    bizId = archive.readInt();
                    break;
                default:
                    // Unrecognized members are skipped whole, so an unknown tag does not stop
                    // decoding.
                    archive.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Tags here are decimal where the readers use hex: 59951 is 0xEA2F and 33165 is 0x818D,
        // the tags for the first two fields.
        dest.writeInt(59951);
        dest.writeString(this.couponFullCutAmountRule);
        dest.writeInt(33165);
        dest.writeString(this.couponDiscountAmount);
        dest.writeInt(18421);
        dest.writeString(this.couponDescription);
        dest.writeInt(31958); // 0x7CD6
        dest.writeString(this.couponType);
        dest.writeInt(61780);
        dest.writeString(this.activityTitle);
        dest.writeInt(8431); // 0x20EF
        dest.writeString(this.activityEndDate);
        dest.writeInt(33399);
        dest.writeString(this.activityBeginDate);
        // This tag and the next two are written in hex, matching the constructor's literals
        // directly.
        dest.writeInt(0x003A64);
        dest.writeInt(this.imSendUnitType);
        dest.writeInt(0x00795E);
        dest.writeString(this.shopId);
        dest.writeInt(0x008141);
        dest.writeInt(this.activityStatus);
        // 56036 is 0xDAE4, the interestedNum tag, followed by writeInt because that field is an
        // int.
        dest.writeInt(56036);
        dest.writeInt(this.interestedNum);
        dest.writeInt(56689);
        dest.writeString(this.gift);
        dest.writeInt(50613);
        dest.writeString(this.price);
        dest.writeInt(31747);
        dest.writeString(this.originalPrice);
        dest.writeInt(38020);
        dest.writeString(this.activityDateStr);
        dest.writeInt(57212);
        dest.writeString(this.activityUrl);
        dest.writeInt(22571);
        dest.writeString(this.activityRule);
        dest.writeInt(61625);
        dest.writeString(this.activityDesc);
        dest.writeInt(11651);
        dest.writeString(this.shopName);
        dest.writeInt(60943);
        dest.writeString(this.iconPicUrl);
        dest.writeInt(17502);
        dest.writeString(this.orderPresentPicUrl);
        dest.writeInt(33394);
        dest.writeString(this.orderPresent);
        dest.writeInt(29970);
        dest.writeString(this.toShopPresentPicUrl);
        dest.writeInt(47674);
        dest.writeString(this.toShopPresent);
        // 2986 is 0x0BAA, the bizType tag that the constructor reads as 0x000BAA.
        dest.writeInt(2986);
        dest.writeString(this.bizType);
        dest.writeInt(40637);
        dest.writeInt(this.bizId);
        // This terminator must stay last, because the constructor's loop returns only on it.
        dest.writeInt(-1);
    }

    /**
     * Parcel readers rebuild an instance through createFromParcel, which calls the private
     * constructor; newArray only allocates.
     */
    public static final Parcelable.Creator<ImExtensionCouponActivityDo> CREATOR = new Parcelable.Creator<ImExtensionCouponActivityDo>()
    {

        @Override
        public ImExtensionCouponActivityDo createFromParcel(Parcel source)
        {
            return new ImExtensionCouponActivityDo(source);
        }

        @Override
        public ImExtensionCouponActivityDo[] newArray(int size)
        {
            return new ImExtensionCouponActivityDo[size];
        }
    };

    public ImExtensionCouponActivityDo()
    {

    }

    private ImExtensionCouponActivityDo(Parcel source)
    {
        while (true)
        {
            // The order in the Parcel does not matter, as long as each tag is followed by a value
            // of its field's type.
            int tag = source.readInt();
            switch (tag)
            {
                // A tag not listed here is consumed alone, and the next int is taken as a tag.
                default:
                    break;
                case 0xEA2F:
                    couponFullCutAmountRule = source.readString();
                    break;
                case 0x818D:
                    couponDiscountAmount = source.readString();
                    break;
                case 0x47F5:
                    couponDescription = source.readString();
                    break;
                case 0x7CD6:
                    couponType = source.readString();
                    break;
                case 0xF154:
                    activityTitle = source.readString();
                    break;
                case 0x20EF:
                    activityEndDate = source.readString();
                    break;
                case 0x8277:
                    activityBeginDate = source.readString();
                    break;
                case 0x003A64:
                    imSendUnitType = source.readInt();
                    break;
                case 0x795E:
                    shopId = source.readString();
                    break;
                case 0x8141:
                    activityStatus = source.readInt();
                    break;
                case 0xDAE4:
                    interestedNum = source.readInt();
                    break;
                case 0xDD71:
                    gift = source.readString();
                    break;
                case 0xC5B5:
                    price = source.readString();
                    break;
                case 0x7C03:
                    originalPrice = source.readString();
                    break;
                case 0x9484:
                    activityDateStr = source.readString();
                    break;
                case 0xDF7C:
                    activityUrl = source.readString();
                    break;
                case 0x582B:
                    activityRule = source.readString();
                    break;
                case 0xF0B9:
                    activityDesc = source.readString();
                    break;
                case 0x2D83:
                    shopName = source.readString();
                    break;
                case 0xEE0F:
                    iconPicUrl = source.readString();
                    break;
                case 0x445E:
                    orderPresentPicUrl = source.readString();
                    break;
                case 0x8272:
                    orderPresent = source.readString();
                    break;
                case 0x7512:
                    toShopPresentPicUrl = source.readString();
                    break;
                case 0xBA3A:
                    toShopPresent = source.readString();
                    break;
                case 0x000BAA:
                    bizType = source.readString();
                    break;
                case 0x9EBD:
                    bizId = source.readInt();
                    break;
                // 0xFFFFFFFF is the int -1 that writeToParcel writes last.
                case 0xFFFFFFFF:
                    return;
            }
        }
    }

    public static DPObject[] toDPObjectArray(ImExtensionCouponActivityDo[] models)
    {
        // A null or zero-length array yields null, and null entries stay null at their index.
        if (models != null && models.length > 0)
        {
            DPObject[] dpObjectArray = new DPObject[models.length];
            int length = models.length;
            for (int i = 0; i < length; i++)
            {
                if (models[i] != null)
                    dpObjectArray[i] = models[i].toDPObject();
                else
                    dpObjectArray[i] = null;
            }
            return dpObjectArray;
        }
        return null;
    }

    public DPObject toDPObject()
    {
        // Keys are spelled as written: the four coupon keys start lowercase and the rest are
        // capitalized, so readers of this DPObject must use these exact spellings.
        return new DPObject("ImExtensionCouponActivityDo").edit()
                .put("couponFullCutAmountRule", this.couponFullCutAmountRule)
                .put("couponDiscountAmount", this.couponDiscountAmount)
                .put("couponDescription", this.couponDescription)
                .put("couponType", this.couponType)
                .put("ActivityTitle", this.activityTitle)
                .put("ActivityEndDate", this.activityEndDate)
                .put("ActivityBeginDate", this.activityBeginDate)
                .put("ImSendUnitType", this.imSendUnitType)
                .put("ShopId", this.shopId)
                .put("ActivityStatus", this.activityStatus)
                .put("InterestedNum", this.interestedNum)
                .put("Gift", this.gift)
                .put("Price", this.price)
                .put("OriginalPrice", this.originalPrice)
                .put("ActivityDateStr", this.activityDateStr)
                .put("ActivityUrl", this.activityUrl)
                .put("ActivityRule", this.activityRule)
                .put("ActivityDesc", this.activityDesc)
                .put("ShopName", this.shopName)
                .put("IconPicUrl", this.iconPicUrl)
                .put("OrderPresentPicUrl", this.orderPresentPicUrl)
                .put("OrderPresent", this.orderPresent)
                .put("ToShopPresentPicUrl", this.toShopPresentPicUrl)
                .put("ToShopPresent", this.toShopPresent)
                .put("BizType", this.bizType)
                .put("BizId", this.bizId)
                .build();
    }

    public String toJson()
    {
        // Gson uses the SerializedName values, which match the Java field names, so the JSON keys
        // differ from the capitalized DPObject keys.
        return new Gson().toJson(this);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
}
