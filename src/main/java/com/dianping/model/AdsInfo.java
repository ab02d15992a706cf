/*
 * Holds display settings for one advertisement: operation parameter, close operation, background
 * colour, button text, picture url, a show flag and a show type. decode fills the fields from
 * member hashes in the archive stream. writeToParcel and the private constructor carry them across
 * parcels in declaration order, storing isShow as 1 or 0.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AdsInfo implements Parcelable, Decoding {

    static {
        b.a("b47eceaadde33dec01195f7bd23886f9");
    }

    public static final DecodingFactory<AdsInfo> DECODER = new DecodingFactory<AdsInfo>() {

        @Override
        public AdsInfo[] createArray(int size) {
            return new AdsInfo[size];
        }

        @Override
        public AdsInfo createInstance(int type) {
            // Tag 3791 is the only one accepted; any other tag returns null.
            if (type == 3791) {
                return new AdsInfo();
            } else {
                return null;
            }
        }

    };


    public String operationParam;

    public int closeOperation;

    /**
     * 背景颜色
     */
    public String backgroundColour;

    /**
     * 按钮的文字
     */
    public String buttonText;

    /**
     * 图片url
     */
    public String picUrl;

    public boolean isShow;

    public int showType;

    public static final Parcelable.Creator<AdsInfo> CREATOR = new Parcelable.Creator<AdsInfo>() {
        @Override
        public AdsInfo createFromParcel(Parcel source) {
            return new AdsInfo(source);
        }

        @Override
        public AdsInfo[] newArray(int size) {
            return new AdsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public AdsInfo() {}

    /**
     * Reads in writeToParcel's order. isShow is true only when the stored int is 1.
     */
    private AdsInfo(Parcel in) {
        operationParam = in.readString();
        closeOperation = in.readInt();
        backgroundColour = in.readString();
        buttonText = in.readString();
        picUrl = in.readString();
        isShow = in.readInt() == 1;
        showType = in.readInt();
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            // The loop ends on a hash of zero or below. Fields the stream leaves out stay null, 0
            // or false.
            int hash = archiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 2439:
                    operationParam = archiver.readString();
                    break;
                case 8298:
                    isShow = archiver.readBoolean();
                    break;
                case 10995:
                    closeOperation = archiver.readInt();
                    break;
                case 11740:
                    // AdvertisementInfo.decode maps this same hash, 11740, to its own picUrl.
                    picUrl = archiver.readString();
                    break;
                case 12465:
                    backgroundColour = archiver.readString();
                    break;
                case 24495:
                    buttonText = archiver.readString();
                    break;
                case 37983:
                    showType = archiver.readInt();
                    break;
                default:
                    archiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operationParam);
        dest.writeInt(closeOperation);
        dest.writeString(backgroundColour);
        dest.writeString(buttonText);
        dest.writeString(picUrl);
        // Written as 1 or 0 to match the == 1 test in the Parcel constructor.
        dest.writeInt(isShow ? 1 : 0);
        dest.writeInt(showType);
    }
}
