/*
 * Holds one marketing solution record and moves it between two formats. decode fills the fields
 * from an archive stream keyed by 16-bit member hashes. writeToParcel and the private Parcel
 * constructor carry the same fields across Android parcels. DECODER builds instances only for its
 * own type tag, and CREATOR rebuilds them from a parcel. The parcel write and read orders must
 * match field for field, because a parcel carries no field names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AccuSolutionDo implements Parcelable, Decoding {

    static {
        b.a("e8cc8ac49548cc2b76b2e99152e025ef");
    }

    /**
     * The archive reader uses this factory, for example in AccuSolutionEffectDetailDo.decode. Any
     * type tag other than 63214 yields null rather than an instance.
     */
    public static final DecodingFactory<AccuSolutionDo> DECODER = new DecodingFactory<AccuSolutionDo>() {

        @Override
        public AccuSolutionDo[] createArray(int size) {
            return new AccuSolutionDo[size];
        }

        @Override
        public AccuSolutionDo createInstance(int type) {
            if (type == 63214) {
                return new AccuSolutionDo();
            } else {
                return null;
            }
        }

    };


    public String visitorNum;

    public int userDisplayType;

    public String discountAmount;

    public int giftType;

    public String userGroupDesc;

    public String userExpDesc;

    /**
     * 结束时间
     */
    public String endTime;

    public String sceneName;

    public String giftName;

    /**
     * 场景状态说明
     */
    public String statusStr;

    /**
     * 场景状态
     */
    public int status;

    /**
     * 是否可以取消
     */
    public int canBeCanceled;

    /**
     * 活动开始的时间
     */
    public String startime;

    public int marketSolutionId;

    /**
     * Rebuilds instances through the private Parcel constructor. newArray only allocates, so every
     * slot is null.
     */
    public static final Parcelable.Creator<AccuSolutionDo> CREATOR = new Parcelable.Creator<AccuSolutionDo>() {
        @Override
        public AccuSolutionDo createFromParcel(Parcel source) {
            return new AccuSolutionDo(source);
        }

        @Override
        public AccuSolutionDo[] newArray(int size) {
            return new AccuSolutionDo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public AccuSolutionDo() {}

    /**
     * Reads in exactly the order writeToParcel writes, with strings and ints interleaved as
     * visitorNum, userDisplayType, discountAmount and so on. Moving or inserting a line in one
     * method and not the other shifts every later field onto the wrong value.
     */
    private AccuSolutionDo(Parcel in) {
        visitorNum = in.readString();
        userDisplayType = in.readInt();
        discountAmount = in.readString();
        giftType = in.readInt();
        userGroupDesc = in.readString();
        userExpDesc = in.readString();
        endTime = in.readString();
        sceneName = in.readString();
        giftName = in.readString();
        statusStr = in.readString();
        status = in.readInt();
        canBeCanceled = in.readInt();
        startime = in.readString();
        marketSolutionId = in.readInt();
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        // Loops over member entries until readMemberHash16 returns zero or a negative value, which
        // ends the object. Fields missing from the stream keep their current values, which are
        // null or 0 on a fresh instance.
        while (true) {
            int hash = archiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            // Each case maps one member hash to one field. The read call must match the member's
            // type: readString for text and readInt for numbers.
            switch (hash) {
                case 324:
                    endTime = archiver.readString();
                    break;
                case 5736:
                    startime = archiver.readString();
                    break;
                case 10272:
                    status = archiver.readInt();
                    break;
                case 11442:
                    userExpDesc = archiver.readString();
                    break;
                case 16080:
                    userDisplayType = archiver.readInt();
                    break;
                case 21038:
                    discountAmount = archiver.readString();
                    break;
                case 21966:
                    visitorNum = archiver.readString();
                    break;
                case 33043:
                    marketSolutionId = archiver.readInt();
                    break;
                case 36560:
                    giftType = archiver.readInt();
                    break;
                case 38284:
                    giftName = archiver.readString();
                    break;
                case 50354:
                    statusStr = archiver.readString();
                    break;
                case 50758:
                    userGroupDesc = archiver.readString();
                    break;
                case 52893:
                    canBeCanceled = archiver.readInt();
                    break;
                case 57236:
                    sceneName = archiver.readString();
                    break;
                // Skips the value of an unknown hash so the stream stays aligned for the next
                // member, and members this class does not know pass without error.
                default:
                    archiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(visitorNum);
        dest.writeInt(userDisplayType);
        dest.writeString(discountAmount);
        dest.writeInt(giftType);
        dest.writeString(userGroupDesc);
        dest.writeString(userExpDesc);
        dest.writeString(endTime);
        dest.writeString(sceneName);
        dest.writeString(giftName);
        dest.writeString(statusStr);
        dest.writeInt(status);
        dest.writeInt(canBeCanceled);
        dest.writeString(startime);
        dest.writeInt(marketSolutionId);
    }
}
