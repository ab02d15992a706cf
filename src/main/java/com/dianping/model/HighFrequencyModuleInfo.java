/*
 * Groups a MerchantIndexBannerInfo banner, an int type and an array of ModuleInfo entries. The
 * object is decoded from an archive stream or rebuilt from an Android Parcel. decode hands each
 * nested value to the nested type's DECODER. The Parcel path writes the banner with
 * writeParcelable and the modules with writeTypedArray, and the private constructor reads the
 * three values back in the same sequence. Members that never appear leave the banner and the array
 * null and type at 0.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class HighFrequencyModuleInfo implements Parcelable, Decoding {

    static {
        b.a("33271425dde6a1e1c3e31dbe98608d99");
    }

    public static final DecodingFactory<HighFrequencyModuleInfo> DECODER = new DecodingFactory<HighFrequencyModuleInfo>() {

        public HighFrequencyModuleInfo[] createArray(int size) {
            return (new HighFrequencyModuleInfo[size]);
        }


        // Any type code other than the listed one yields null.
        public HighFrequencyModuleInfo createInstance(int type) {
            switch (type) {
                case 0xB44F:
                    return new HighFrequencyModuleInfo();
            }
            return null;
        }

    };
    public static final Creator<HighFrequencyModuleInfo> CREATOR = new Creator<HighFrequencyModuleInfo>() {

        public HighFrequencyModuleInfo createFromParcel(Parcel source) {
            return new HighFrequencyModuleInfo(source);
        }


        public HighFrequencyModuleInfo[] newArray(int size) {
            return new HighFrequencyModuleInfo[size];
        }

    };
    public MerchantIndexBannerInfo merchantIndexBanner;
    public int type;
    public ModuleInfo[] highFrequencyModules;

    /**
     * Hash 17444 reads an array through ModuleInfo.DECODER, hash 21207 reads one object through
     * MerchantIndexBannerInfo.DECODER, and hash 882 reads the plain int type.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 17444:
                    this.highFrequencyModules = unarchiver
                            .readArray(ModuleInfo.DECODER);
                    break;
                case 21207:
                    this.merchantIndexBanner = unarchiver
                            .readObject(MerchantIndexBannerInfo.DECODER);
                    break;
                case 882:
                    this.type = unarchiver.readInt();
                    break;
            }
        }
    }

    /**
     * The write order is banner, type, then modules, which differs from the order of the decode
     * switch. Only this Parcel order has to match the constructor below.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(merchantIndexBanner, flags);
        parcel.writeInt(type);
        parcel.writeTypedArray(highFrequencyModules, flags);
    }

    public HighFrequencyModuleInfo() {
    }

    private HighFrequencyModuleInfo(Parcel parcel) {
        // The banner is read with a SingleClassLoader for MerchantIndexBannerInfo, and a null
        // banner written by writeParcelable comes back as null.
        merchantIndexBanner = (MerchantIndexBannerInfo) parcel
                .readParcelable(new SingleClassLoader(
                        com.dianping.model.MerchantIndexBannerInfo.class));
        type = parcel.readInt();
        // createTypedArray rebuilds each element with ModuleInfo.CREATOR, and a null array written
        // earlier comes back as null.
        highFrequencyModules = parcel
                .createTypedArray(ModuleInfo.CREATOR);
    }

    public int describeContents() {
        return 0;
    }
}
