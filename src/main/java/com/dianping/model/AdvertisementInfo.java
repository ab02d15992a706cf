/*
 * Holds one advertisement entry: rule id, picture url and skip link, ad type, the show, begin and
 * end timestamps as strings, and an isPicAvailable flag. It decodes from the archive stream by
 * member hash, travels through parcels via writeToParcel and the private constructor, and also
 * implements Serializable. isPicAvailable is neither decoded nor parceled. Both constructors set
 * it to true, so a decoded or unparceled instance starts with it true until other code changes it.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

import java.io.Serializable;

public class AdvertisementInfo implements Parcelable, Decoding, Serializable {

    static {
        b.a("c06a72d89f6f3b5f03596ab31e2970a0");
    }

    public static final DecodingFactory<AdvertisementInfo> DECODER = new DecodingFactory<AdvertisementInfo>() {

        @Override
        public AdvertisementInfo[] createArray(int size) {
            return new AdvertisementInfo[size];
        }

        @Override
        public AdvertisementInfo createInstance(int type) {
            // Only tag 40033 yields an instance; any other tag returns null.
            if (type == 40033) {
                return new AdvertisementInfo();
            } else {
                return null;
            }
        }

    };


    public int ruleID;

    public String picUrl;

    public String picSkipUrl;

    public int adsType;

    public String showTimeStamp;

    public String beginTimeStamp;

    public String endTimeStamp;

    public boolean isPicAvailable;

    public static final Parcelable.Creator<AdvertisementInfo> CREATOR = new Parcelable.Creator<AdvertisementInfo>() {
        @Override
        public AdvertisementInfo createFromParcel(Parcel source) {
            return new AdvertisementInfo(source);
        }

        @Override
        public AdvertisementInfo[] newArray(int size) {
            return new AdvertisementInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Starts isPicAvailable as true. decode never touches it, so decoded objects keep true.
     */
    public AdvertisementInfo() {
        isPicAvailable = true;
    }

    private AdvertisementInfo(Parcel in) {
        // The parcel does not carry isPicAvailable, so the rebuilt object gets true whatever the
        // sender held. For example, a value of false before parceling becomes true after.
        isPicAvailable = true;
        // The remaining reads mirror writeToParcel's order: an int, two strings, an int, then
        // three strings.
        ruleID = in.readInt();
        picUrl = in.readString();
        picSkipUrl = in.readString();
        adsType = in.readInt();
        showTimeStamp = in.readString();
        beginTimeStamp = in.readString();
        endTimeStamp = in.readString();
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            // A hash of zero or less ends this object's members.
            int hash = archiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 6325:
                    endTimeStamp = archiver.readString();
                    break;
                case 9340:
                    adsType = archiver.readInt();
                    break;
                case 11740:
                    picUrl = archiver.readString();
                    break;
                case 12199:
                    ruleID = archiver.readInt();
                    break;
                case 45234:
                    showTimeStamp = archiver.readString();
                    break;
                case 46528:
                    beginTimeStamp = archiver.readString();
                    break;
                case 57590:
                    picSkipUrl = archiver.readString();
                    break;
                default:
                    archiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven fields are written. isPicAvailable is left out, which matches the constructor that
        // resets it to true.
        dest.writeInt(ruleID);
        dest.writeString(picUrl);
        dest.writeString(picSkipUrl);
        dest.writeInt(adsType);
        dest.writeString(showTimeStamp);
        dest.writeString(beginTimeStamp);
        dest.writeString(endTimeStamp);
    }
}
