/*
 * Holds seven string fields, money and count values for three room sizes plus a time, filled
 * either by decode from an archive or from an Android Parcel. All seven, counts included, are
 * strings, so no numbers are parsed here. decode assigns by key in whatever order the stream
 * gives. writeToParcel and the private constructor instead use one fixed order: big, middle and
 * small, each money then count, then beginTime.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

/**
 * ktv的房间具体信息
 */
public class KTVItemDo implements Parcelable, Decoding {

    static {
        b.a("8b96311ddce9bf70ea8826fd787bcf59");
    }

    public static final DecodingFactory<KTVItemDo> DECODER = new DecodingFactory<KTVItemDo>() {
        @Override
        public KTVItemDo[] createArray(int size) {
            return new KTVItemDo[size];
        }

        @Override
        public KTVItemDo createInstance(int type) {
            // Type tag 54016 alone creates a KTVItemDo; any other tag returns null.
            if (type == 54016) {
                return new KTVItemDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<KTVItemDo> CREATOR = new Parcelable.Creator<KTVItemDo>() {
        @Override
        public KTVItemDo createFromParcel(Parcel parcel) {
            return new KTVItemDo(parcel);
        }

        @Override
        public KTVItemDo[] newArray(int size) {
            return new KTVItemDo[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Every recognized key reads a string, and unknown keys are skipped through skipAnyObject.
        // A value missing from the stream leaves its field null.
        for (int key = unarchiver.readMemberHash16(); key > 0; key = unarchiver.readMemberHash16()) {
            switch(key) {
            case 6650:
                this.middleRoomCount = unarchiver.readString();
                break;
            case 6748:
                this.bigRoomMoney = unarchiver.readString();
                break;
            case 19096:
                this.bigRoomCount = unarchiver.readString();
                break;
            case 50738:
                this.smallRoomMoney = unarchiver.readString();
                break;
            case 51617:
                this.middleRoomMoney = unarchiver.readString();
                break;
            case 54665:
                this.beginTime = unarchiver.readString();
                break;
            case 63346:
                this.smallRoomCount = unarchiver.readString();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Because every slot is a string, a reordering here would not fail when the parcel is read.
     * Swapping the bigRoomMoney and bigRoomCount writes would silently put the count in the money
     * field after a round trip.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(bigRoomMoney);
        parcel.writeString(bigRoomCount);
        parcel.writeString(middleRoomMoney);
        parcel.writeString(middleRoomCount);
        parcel.writeString(smallRoomMoney);
        parcel.writeString(smallRoomCount);
        parcel.writeString(beginTime);
    }

    public KTVItemDo() {
    }

    /**
     * Reads the seven strings in the order writeToParcel wrote them; a null written for any field
     * comes back as null.
     */
    private KTVItemDo(Parcel parcel) {
        bigRoomMoney = parcel.readString();
        bigRoomCount = parcel.readString();
        middleRoomMoney = parcel.readString();
        middleRoomCount = parcel.readString();
        smallRoomMoney = parcel.readString();
        smallRoomCount = parcel.readString();
        beginTime = parcel.readString();
    }

    /**
     * 大包的金额
     * 
     * <p>
     * Type: String
     */
    public String bigRoomMoney;
    /**
     * 大包的剩余名额
     * 
     * <p>
     * Type: String
     */
    public String bigRoomCount;
    /**
     * 中包的金额
     * 
     * <p>
     * Type: String
     */
    public String middleRoomMoney;
    /**
     * 中包剩余名额
     * 
     * <p>
     * Type: String
     */
    public String middleRoomCount;
    /**
     * 小包的金额
     * 
     * <p>
     * Type: String
     */
    public String smallRoomMoney;
    /**
     * 小包的剩余名额
     * 
     * <p>
     * Type: String
     */
    public String smallRoomCount;
    /**
     * 可预订的时间
     * 
     * <p>
     * Type: String
     */
    public String beginTime;
}
