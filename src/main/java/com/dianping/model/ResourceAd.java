/*
 * Groups several ad payloads (one toast, arrays of open-screen and banner ads, a protocol ad and a
 * second toast) and moves them between the archive format and an Android Parcel. decode dispatches
 * on integer keys and hands each nested value to that type's DECODER. The Parcel path is
 * positional, so writeToParcel and the private constructor must list the five fields in the same
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class ResourceAd implements Parcelable, ArchiveDecodable {
    public ToastAd toastAd;
    public OpenScreenAd[] openScreenAd;
    public BannerAd[] bannerAd;
    public ProtocolAd protocolAd;
    public ToastAd myPageToast;

    static {
        PaladinResources.record("dd70d1c1b0fb7aafebfb1f4494037dc0");
    }

    public static final ArchiveFactory<ResourceAd> DECODER = new ArchiveFactory<ResourceAd>() {
        @Override
        public ResourceAd[] createArray(int length) {
            return new ResourceAd[length];
        }

        @Override
        public ResourceAd createInstance(int type) {
            // Only type 64109 yields an instance; any other type gives null.
            if (type == 64109) {
                return new ResourceAd();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<ResourceAd> CREATOR = new Parcelable.Creator<ResourceAd>() {
        @Override
        public ResourceAd createFromParcel(Parcel in) {
            return new ResourceAd(in);
        }

        @Override
        public ResourceAd[] newArray(int length) {
            return new ResourceAd[length];
        }
    };

    @Override
    public void decode(ArchiveDecoder filter) throws ArchiveException {
        while (true) {
            int key = filter.nextKey();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 3043:
                    // toastAd and myPageToast share the ToastAd decoder but use different keys, so
                    // each value lands in its own field.
                    this.toastAd = filter.readObject(ToastAd.DECODER);
                    break;
                case 34270:
                    this.openScreenAd = filter.readArray(OpenScreenAd.DECODER);
                    break;
                case 64781:
                    this.bannerAd = filter.readArray(BannerAd.DECODER);
                    break;
                case 64634:
                    this.protocolAd = filter.readObject(ProtocolAd.DECODER);
                    break;
                case 48918:
                    this.myPageToast = filter.readObject(ToastAd.DECODER);
                    break;
                default:
                    filter.skipValue();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable and writeTypedArray each write their own null marker, so a null field or
        // array comes back as null without shifting the fields after it.
        out.writeParcelable(toastAd, flags);
        out.writeTypedArray(openScreenAd, flags);
        out.writeTypedArray(bannerAd, flags);
        out.writeParcelable(protocolAd, flags);
        out.writeParcelable(myPageToast, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private ResourceAd(Parcel in) {
        // The reads must mirror writeToParcel one for one. Each readParcelable gets a loader built
        // for the expected class, and each array is rebuilt through its element's CREATOR.
        this.toastAd = in.readParcelable(new SingleClassLoader(ToastAd.class));
        this.openScreenAd = in.createTypedArray(OpenScreenAd.CREATOR);
        this.bannerAd = in.createTypedArray(BannerAd.CREATOR);
        this.protocolAd = in.readParcelable(new SingleClassLoader(ProtocolAd.class));
        this.myPageToast = in.readParcelable(new SingleClassLoader(ToastAd.class));
    }

    /**
     * Leaves every field null, and decode fills only the keys present in the stream.
     */
    public ResourceAd() {
    }
}
