/*
 * Holds one chat message record and converts it between four forms: an archive stream read by
 * decode, an Android Parcel written by writeToParcel and read back by the private Parcel
 * constructor, a DPObject built by toDPObject, and a JSON string from toJson. The archive and
 * parcel forms key each value by an integer tag, so fields can arrive in any order. Nested
 * ImMessageTipDo and ImSendUnitDo values go through their own DECODER, Parcelable and toDPObject
 * code. Adding or renaming a field therefore means updating every form together.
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

public class ImMessageData implements Parcelable, ArchiveDecodable, Serializable {
    static {
        // Runs once when the class is initialized, before any instance or static factory is used.
        PaladinResources.record("7ae4f1c17ee78860f7ebf4dfb0a43241");
    }

    @SerializedName("messageRead")
    public int messageRead;

    @SerializedName("imMessageTip")
    public ImMessageTipDo imMessageTip;

    @SerializedName("shopAccountName")
    public String shopAccountName;

    @SerializedName("shopAccountType")
    public int shopAccountType;

    @SerializedName("tipStatus")
    public int tipStatus;

    @SerializedName("jsVcName")
    public String jsVcName;

    @SerializedName("preJsName")
    public String preJsName;

    @SerializedName("prePicassoData")
    public String prePicassoData;

    @SerializedName("picassoData")
    public String picassoData;

    @SerializedName("jsName")
    public String jsName;

    @SerializedName("messageSummary")
    public String messageSummary;

    @SerializedName("userFirst")
    public boolean userFirst;

    @SerializedName("messageStatus")
    public int messageStatus;

    @SerializedName("updateTime")
    public String updateTime;

    @SerializedName("message")
    public String message;

    @SerializedName("platformType")
    public int platformType;

    @SerializedName("messageType")
    public int messageType;

    @SerializedName("largeImage")
    public String largeImage;

    @SerializedName("smallImage")
    public String smallImage;

    @SerializedName("msgFormatTime")
    public String msgFormatTime;

    @SerializedName("imSendUnit")
    public ImSendUnitDo imSendUnit;

    @SerializedName("preSendUnit")
    public ImSendUnitDo preSendUnit;

    @SerializedName("prefixText")
    public String prefixText;

    @SerializedName("postText")
    public String postText;

    @SerializedName("telNo")
    public String telNo;

    @SerializedName("shopName")
    public String shopName;

    @SerializedName("userName")
    public String userName;

    @SerializedName("shopLogo")
    public String shopLogo;

    @SerializedName("branchName")
    public String branchName;

    @SerializedName("shopId")
    public String shopId;

    @SerializedName("userId")
    public String userId;

    @SerializedName("userFace")
    public String userFace;

    @SerializedName("messageId")
    public int messageId;

    /**
     * Builds instances from a Parcel through the private constructor, so the tagged layout written
     * by writeToParcel is the only format it reads. newArray just allocates an array of nulls.
     */
    public static final Parcelable.Creator<ImMessageData> CREATOR = new Creator<ImMessageData>() {
        @Override
        public ImMessageData[] newArray(int size) {
            return new ImMessageData[size];
        }

        @Override
        public ImMessageData createFromParcel(Parcel source) {
            return new ImMessageData(source);
        }
    };

    /**
     * Used by ArchiveDecoder.readObject and readArray, including from ImMessageList.
     * createInstance returns a fresh empty object only for the one type code this class answers to
     * and null for any other; decode then fills the fields.
     */
    public static final ArchiveFactory<ImMessageData> DECODER = new ArchiveFactory<ImMessageData>() {
        @Override
        public ImMessageData[] createArray(int size) {
            return new ImMessageData[size];
        }

        @Override
        public ImMessageData createInstance(int type) {
            switch (type) {
                case 0x8d3a:
                    return new ImMessageData();
            }
            return null;
        }
    };

    /**
     * Reads tagged fields until the end marker, and each known tag selects the reader for its
     * value type. Fields absent from the stream keep their Java defaults (0, false, null), and a
     * repeated tag overwrites the earlier value.
     */
    @Override
    public void decode(ArchiveDecoder f) throws ArchiveException {
        while (true) {
            int hash = f.nextField();
            // a non-positive hash marks the end of the object
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 13635:
                    messageRead = f.readInt();
                    break;
                case 15979:
                    // Nested objects are decoded by the child's own factory, which runs
                    // ImMessageTipDo.decode with its own end marker.
                    imMessageTip = f.readObject(ImMessageTipDo.DECODER);
                    break;
                case 6363:
                    prePicassoData = f.readString();
                    break;
                case 18436:
                    picassoData = f.readString();
                    break;
                case 893:
                    jsVcName = f.readString();
                    break;
                case 40788:
                    jsName = f.readString();
                    break;
                case 14284:
                    userFirst = f.readBoolean();
                    break;
                case 22641:
                    messageStatus = f.readInt();
                    break;
                case 34843:
                    branchName = f.readString();
                    break;
                case 24734:
                    messageType = f.readInt();
                    break;
                case 22013:
                    msgFormatTime = f.readString();
                    break;
                case 31070:
                    shopId = f.readString();
                    break;
                case 10872:
                    updateTime = f.readString();
                    break;
                case 25343:
                    messageId = f.readInt();
                    break;
                case 23932:
                    platformType = f.readInt();
                    break;
                case 57127:
                    tipStatus = f.readInt();
                    break;
                case 39342:
                    preSendUnit = f.readObject(ImSendUnitDo.DECODER);
                    break;
                case 20249:
                    userFace = f.readString();
                    break;
                case 15315:
                    telNo = f.readString();
                    break;
                case 37603:
                    userName = f.readString();
                    break;
                case 34833:
                    prefixText = f.readString();
                    break;
                case 58019:
                    shopLogo = f.readString();
                    break;
                case 3012:
                    message = f.readString();
                    break;
                case 45661:
                    smallImage = f.readString();
                    break;
                case 28344:
                    shopAccountName = f.readString();
                    break;
                case 22260:
                    postText = f.readString();
                    break;
                case 18484:
                    largeImage = f.readString();
                    break;
                case 22796:
                    shopAccountType = f.readInt();
                    break;
                case 56553:
                    preJsName = f.readString();
                    break;
                case 52508:
                    messageSummary = f.readString();
                    break;
                case 6874:
                    imSendUnit = f.readObject(ImSendUnitDo.DECODER);
                    break;
                case 11651:
                    shopName = f.readString();
                    break;
                case 36342:
                    userId = f.readString();
                    break;
                // Unlisted tags are skipped together with their value, so streams carrying fields
                // this class does not list still decode.
                default:
                    f.skip();
                    break;
            }
        }
    }

    /**
     * The write order need not match the reading constructor, since that constructor dispatches on
     * each tag. What must match is that every tag written here has a case there that reads the
     * same value type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // each value is preceded by its field hash; -1 ends the record
        dest.writeInt(13635);
        dest.writeInt(this.messageRead);
        dest.writeInt(15979);
        // writeParcelable records the child's class name before its content so the reader can
        // rebuild it; a null field is written as null and read back as null.
        dest.writeParcelable(this.imMessageTip, flags);
        dest.writeInt(57127);
        dest.writeInt(this.tipStatus);
        dest.writeInt(893);
        dest.writeString(this.jsVcName);
        dest.writeInt(56553);
        dest.writeString(this.preJsName);
        dest.writeInt(6363);
        dest.writeString(this.prePicassoData);
        dest.writeInt(18436);
        dest.writeString(this.picassoData);
        dest.writeInt(40788);
        dest.writeString(this.jsName);
        dest.writeInt(52508);
        dest.writeString(this.messageSummary);
        dest.writeInt(14284);
        // Booleans travel as an int: true becomes 1 and false becomes 0.
        int i = this.userFirst ? 1 : 0;
        dest.writeInt(i);
        dest.writeInt(22641);
        dest.writeInt(this.messageStatus);
        dest.writeInt(10872);
        dest.writeString(this.updateTime);
        dest.writeInt(3012);
        dest.writeString(this.message);
        dest.writeInt(23932);
        dest.writeInt(this.platformType);
        dest.writeInt(24734);
        dest.writeInt(this.messageType);
        dest.writeInt(18484);
        dest.writeString(this.largeImage);
        dest.writeInt(45661);
        dest.writeString(this.smallImage);
        dest.writeInt(22013);
        dest.writeString(this.msgFormatTime);
        dest.writeInt(6874);
        dest.writeParcelable(this.imSendUnit, flags);
        dest.writeInt(39342);
        dest.writeParcelable(this.preSendUnit, flags);
        dest.writeInt(34833);
        dest.writeString(this.prefixText);
        dest.writeInt(22260);
        dest.writeString(this.postText);
        dest.writeInt(15315);
        dest.writeString(this.telNo);
        dest.writeInt(11651);
        dest.writeString(this.shopName);
        dest.writeInt(37603);
        dest.writeString(this.userName);
        dest.writeInt(58019);
        dest.writeString(this.shopLogo);
        dest.writeInt(34843);
        dest.writeString(this.branchName);
        dest.writeInt(31070);
        dest.writeString(this.shopId);
        dest.writeInt(36342);
        dest.writeString(this.userId);
        dest.writeInt(20249);
        dest.writeString(this.userFace);
        dest.writeInt(25343);
        dest.writeInt(this.messageId);
        dest.writeInt(28344);
        dest.writeString(this.shopAccountName);
        dest.writeInt(22796);
        dest.writeInt(this.shopAccountType);
        dest.writeInt(-1);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by DECODER.createInstance; every field starts at its default until decode or direct
     * assignment fills it.
     */
    public ImMessageData() {
    }

    /**
     * Rebuilds an instance from the layout writeToParcel produces: it reads one tag int, then the
     * value that tag names, and repeats until the -1 terminator, which appears here as 0xffffffff.
     * Each case must read exactly the value type written after that tag, or the parcel position
     * drifts and every later tag is misread.
     */
    private ImMessageData(Parcel in) {
        while (true) {
            switch (in.readInt()) {
                case 15315:
                    this.telNo = in.readString();
                    break;
                case 3012:
                    this.message = in.readString();
                    break;
                case 14284:
                    // Reverses the 1/0 boolean encoding; any value other than 1 reads as false.
                    this.userFirst = in.readInt() == 1;
                    break;
                case 13635:
                    this.messageRead = in.readInt();
                    break;
                case 15979:
                    // readParcelable loads the class named in the parcel through the given loader,
                    // here one constructed from ImMessageTipDo.class, and then uses that class's
                    // CREATOR. A null written by writeParcelable comes back as null.
                    this.imMessageTip = (ImMessageTipDo) in.readParcelable(new SingleClassLoader(ImMessageTipDo.class));
                    break;
                case 18436:
                    this.picassoData = in.readString();
                    break;
                case 39342:
                    this.preSendUnit = (ImSendUnitDo) in.readParcelable(new SingleClassLoader(ImSendUnitDo.class));
                    break;
                case 18484:
                    this.largeImage = in.readString();
                    break;
                case 52508:
                    this.messageSummary = in.readString();
                    break;
                case 34833:
                    this.prefixText = in.readString();
                    break;
                case 22260:
                    this.postText = in.readString();
                    break;
                case 56553:
                    this.preJsName = in.readString();
                    break;
                case 6363:
                    this.prePicassoData = in.readString();
                    break;
                case 23932:
                    this.platformType = in.readInt();
                    break;
                case 6874:
                    this.imSendUnit = (ImSendUnitDo) in.readParcelable(new SingleClassLoader(ImSendUnitDo.class));
                    break;
                case 24734:
                    this.messageType = in.readInt();
                    break;
                case 58019:
                    this.shopLogo = in.readString();
                    break;
                case 22013:
                    this.msgFormatTime = in.readString();
                    break;
                case 11651:
                    this.shopName = in.readString();
                    break;
                case 36342:
                    this.userId = in.readString();
                    break;
                case 57127:
                    this.tipStatus = in.readInt();
                    break;
                case 28344:
                    this.shopAccountName = in.readString();
                    break;
                case 31070:
                    this.shopId = in.readString();
                    break;
                case 893:
                    this.jsVcName = in.readString();
                    break;
                case 34843:
                    this.branchName = in.readString();
                    break;
                case 45661:
                    this.smallImage = in.readString();
                    break;
                case 25343:
                    this.messageId = in.readInt();
                    break;
                case 22641:
                    this.messageStatus = in.readInt();
                    break;
                case 10872:
                    this.updateTime = in.readString();
                    break;
                case 37603:
                    this.userName = in.readString();
                    break;
                case 40788:
                    this.jsName = in.readString();
                    break;
                case 22796:
                    this.shopAccountType = in.readInt();
                    break;
                case 20249:
                    this.userFace = in.readString();
                    break;
                // Matches the -1 that writeToParcel writes last, ending the loop.
                case 0xffffffff:
                    return;
            }
        }
    }

    /**
     * Converts element by element and keeps positions; for example [a, null, b] becomes
     * [a.toDPObject(), null, b.toDPObject()]. A null or empty input returns null rather than an
     * empty array, which is what ImMessageList.toDPObject then stores for an empty message list.
     */
    public static DPObject[] toDPObjectArray(ImMessageData[] array) {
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
     * Copies every field into a DPObject named ImMessageData. Most keys are capitalised
     * (MessageRead, JsName), but shopAccountName, shopAccountType and tipStatus keep lowercase
     * keys, and readers must use these exact strings. Null nested objects are stored as null;
     * others are converted by their own toDPObject.
     */
    public DPObject toDPObject() {
        return new DPObject("ImMessageData").edit().putInt("MessageRead", this.messageRead).putObject("ImMessageTip", this.imMessageTip == null ? null : this.imMessageTip.toDPObject()).putString("shopAccountName", this.shopAccountName).putInt("shopAccountType", this.shopAccountType).putInt("tipStatus", this.tipStatus).putString("JsVcName", this.jsVcName).putString("PreJsName", this.preJsName).putString("PrePicassoData", this.prePicassoData).putString("PicassoData", this.picassoData).putString("JsName", this.jsName).putString("MessageSummary", this.messageSummary).putBoolean("UserFirst", this.userFirst).putInt("MessageStatus", this.messageStatus).putString("UpdateTime", this.updateTime).putString("Message", this.message).putInt("PlatformType", this.platformType).putInt("MessageType", this.messageType).putString("LargeImage", this.largeImage).putString("SmallImage", this.smallImage).putString("MsgFormatTime", this.msgFormatTime).putObject("ImSendUnit", this.imSendUnit == null ? null : this.imSendUnit.toDPObject()).putObject("PreSendUnit", this.preSendUnit == null ? null : this.preSendUnit.toDPObject()).putString("PrefixText", this.prefixText).putString("PostText", this.postText).putString("TelNo", this.telNo).putString("ShopName", this.shopName).putString("UserName", this.userName).putString("ShopLogo", this.shopLogo).putString("BranchName", this.branchName).putString("ShopId", this.shopId).putString("UserId", this.userId).putString("UserFace", this.userFace).putInt("MessageId", this.messageId).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
