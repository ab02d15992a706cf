/*
 * Holds two strings, actionUrl and picUrl, and fills them from one of two sources: the archive
 * stream through decode, which DECODER sets up, or an Android Parcel through CREATOR and the
 * private constructor. writeToParcel and the Parcel constructor must use the same field order,
 * actionUrl then picUrl, because a Parcel stores no field names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MerchantIndexBannerInfo implements Parcelable, Decoding {

    static {
        b.a("d01e0adb7a4a6e7e5e311cce5461ba69");
    }

    public static final DecodingFactory<MerchantIndexBannerInfo> DECODER = new DecodingFactory<MerchantIndexBannerInfo>() {
        public MerchantIndexBannerInfo[] createArray(int size) {
            return (new MerchantIndexBannerInfo[size]);
        }

        public MerchantIndexBannerInfo createInstance(int type) {
            // The factory builds an instance only for type tag 0xe5fe and returns null for any
            // other tag; decode then fills the empty object.
            if (type == 0xe5fe) {
                return new MerchantIndexBannerInfo();
            }
            return null;
        }

    };
    public static final Parcelable.Creator<MerchantIndexBannerInfo> CREATOR = new Parcelable.Creator<MerchantIndexBannerInfo>() {

        public MerchantIndexBannerInfo[] newArray(int size) {
            return (new MerchantIndexBannerInfo[size]);
        }

        public MerchantIndexBannerInfo createFromParcel(Parcel source) {
            return new MerchantIndexBannerInfo(source);
        }

    };
    public String actionUrl;
    public String picUrl;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder)
            throws ArchiveException
    {
        while (true) {
            // A key of zero or less ends this object; a field whose key never appears keeps its
            // previous value, which is null for a fresh instance.
            int memType = decoder.readMemberHash16();
            if (memType <= 0) {
                return;
            }
            switch (memType) {
            case 14458:
                this.actionUrl = decoder.readString();
                break;
            case 11740:
                this.picUrl = decoder.readString();
                break;
            // Unknown keys go to skipAnyObject, so the loop goes on to the next member instead of
            // stopping.
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(actionUrl);
        parcel.writeString(picUrl);
    }

    public MerchantIndexBannerInfo() {
    }

    private MerchantIndexBannerInfo(Parcel in) {
        actionUrl = in.readString();
        picUrl = in.readString();
    }
}
