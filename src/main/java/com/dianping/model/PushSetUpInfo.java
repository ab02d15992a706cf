/*
 * Gathers the settings for a push. These are counts, selectable and chosen start and end times,
 * text options and promotion types. It also holds the user group description with its
 * PushPeopleInfo, and a push type. decode fills it from archive members and hands nested values to
 * the DECODERs of SelectElement, PromotionType and PushPeopleInfo. writeToParcel and the private
 * Parcel constructor copy the same eleven fields in one fixed order. Fields absent from the input
 * keep their defaults: null for objects and arrays, 0 for ints.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PushSetUpInfo implements Parcelable, Decoding {

    static {
        b.a("f75a3964f78986341b7fb432585445c0");
    }

    public static final DecodingFactory<PushSetUpInfo> DECODER = new DecodingFactory<PushSetUpInfo>() {
        public PushSetUpInfo[] createArray(int len) {
            return (new PushSetUpInfo[len]);
        }

        // Only type code 48566 produces an instance.
        public PushSetUpInfo createInstance(int type) {
            if (type == 48566) {
                return new PushSetUpInfo();
            } else {
                return null;
            }
        }
    };
    /**
     * 需要推送的消息个数
     */
    public int needShowPushCount;
    /**
     * 用户可以选择的结束时间
     */
    public int needPushFinishTime;
    /**
     * 用户可以选择的开始时间
     */
    public int needPushStartTime;
    /**
     * The chosen times are kept as strings, unlike the int fields needPushStartTime and
     * needPushFinishTime.
     */
    public String pushEndTime;
    public String pushStartTime;
    public SelectElement[] pushTextList;
    public PromotionType[] promotionTypeList;
    public String pushUserGroupDesc;
    public PushPeopleInfo pushPeopleInfo;
    /**
     * 用户圈选中人数
     */
    public int pushPeopleCount;
    /**
     * 标示推送类型
     */
    public int pushType;
    public static final Creator<PushSetUpInfo> CREATOR = new Creator<PushSetUpInfo>() {

        @Override
        public PushSetUpInfo createFromParcel(Parcel source) {
            return new PushSetUpInfo(source);
        }

        @Override
        public PushSetUpInfo[] newArray(int size) {
            return new PushSetUpInfo[size];
        }
    };

    public PushSetUpInfo() {
    }

    /**
     * Reads in the exact order of writeToParcel. Ints and strings alternate through the sequence,
     * so moving any one read shifts all later values. For example, swapping the last two reads
     * would give pushPeopleCount the value of pushType.
     */
    private PushSetUpInfo(Parcel in) {
        this.needShowPushCount = in.readInt();
        this.needPushFinishTime = in.readInt();
        this.needPushStartTime = in.readInt();
        this.pushEndTime = in.readString();
        this.pushStartTime = in.readString();
        this.pushTextList = in.createTypedArray(SelectElement.CREATOR);
        this.promotionTypeList = in.createTypedArray(PromotionType.CREATOR);
        this.pushUserGroupDesc = in.readString();
        // writeParcelable stores the object's class name before its data, and readParcelable
        // resolves that name through the class loader passed here, built from
        // PushPeopleInfo.class. A null pushPeopleInfo is written as a null name and read back as
        // null.
        this.pushPeopleInfo = in.readParcelable(new SingleClassLoader(PushPeopleInfo.class));
        this.pushPeopleCount = in.readInt();
        this.pushType = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.needShowPushCount);
        dest.writeInt(this.needPushFinishTime);
        dest.writeInt(this.needPushStartTime);
        dest.writeString(this.pushEndTime);
        dest.writeString(this.pushStartTime);
        dest.writeTypedArray(this.pushTextList, flags);
        dest.writeTypedArray(this.promotionTypeList, flags);
        dest.writeString(this.pushUserGroupDesc);
        dest.writeParcelable(this.pushPeopleInfo, flags);
        dest.writeInt(this.pushPeopleCount);
        dest.writeInt(this.pushType);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Loops until a hash of zero or below. The switch maps each known hash to one field, so
        // the order of members in the stream does not matter.
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }

            switch (memberHash) {
                case 773:
                    this.needPushFinishTime = unarchiver.readInt();
                    break;
                case 1409:
                    this.needPushStartTime = unarchiver.readInt();
                    break;
                case 19878:
                    this.pushUserGroupDesc = unarchiver.readString();
                    break;
                case 22274:
                    this.pushEndTime = unarchiver.readString();
                    break;
                case 29704:
                    this.needShowPushCount = unarchiver.readInt();
                    break;
                case 35869:
                    this.pushTextList = unarchiver.readArray(SelectElement.DECODER);
                    break;
                case 37921:
                    this.pushType = unarchiver.readInt();
                    break;
                case 42628:
                    // The nested object is created through PushPeopleInfo.DECODER and filled by
                    // that type's own decode loop.
                    this.pushPeopleInfo = unarchiver.readObject(PushPeopleInfo.DECODER);
                    break;
                case 44553:
                    this.pushStartTime = unarchiver.readString();
                    break;
                case 46547:
                    this.pushPeopleCount = unarchiver.readInt();
                    break;
                case 60389:
                    this.promotionTypeList = unarchiver.readArray(PromotionType.DECODER);
                    break;
                // Unknown members are skipped so later members still line up.
                default:
                    unarchiver.skipAnyObject();
            }
        }

    }
}
