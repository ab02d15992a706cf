/*
 * Holds a list of advertisement entries and moves it between two formats. decode fills it from an
 * archive stream, and writeToParcel with the private Parcel constructor copies it into and out of
 * an Android Parcel. DECODER lets the archive reader create instances and arrays of this type, and
 * CREATOR does the same for Parcel reads. Nested entries are decoded through
 * AdvertisementInfo.DECODER and parcelled through AdvertisementInfo.CREATOR.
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

public class AdvertisementInfos implements Parcelable, Decoding, Serializable {

    static {
        b.a("627d7376351714d771b5beaf48e467d1");
    }

    public static final DecodingFactory<AdvertisementInfos> DECODER = new DecodingFactory<AdvertisementInfos>() {
        @Override
        public AdvertisementInfos[] createArray(int size) {
            return new AdvertisementInfos[size];
        }

        public AdvertisementInfos createInstance(int type) {
            // Builds an instance only when the type code is 11097; any other code yields null.
            return (type == 11097 ? new AdvertisementInfos() : null);
        }

    };

    public static final Parcelable.Creator<AdvertisementInfos> CREATOR = new Parcelable.Creator<AdvertisementInfos>() {
        public AdvertisementInfos createFromParcel(Parcel in) {
            return new AdvertisementInfos(in);
        }

        public AdvertisementInfos[] newArray(int size) {
            return new AdvertisementInfos[size];
        }
    };

    /**
     * 广告列表
     */
    public AdvertisementInfo[] advertisements;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads member keys until one is zero or negative, which ends this object. Members that
        // never appear keep their defaults, so advertisements stays null when key 60557 is absent.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 60557:
                advertisements = decoder.readArray(AdvertisementInfo.DECODER);
                break;
            default:
                // The value of an unknown key is skipped so the next key can still be read from
                // the right position.
                decoder.skipAnyObject();
                break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedArray(this.advertisements, flags);
    }

    public AdvertisementInfos() {
    }

    private AdvertisementInfos(Parcel in) {
        // Mirrors writeToParcel: the typed array is rebuilt with AdvertisementInfo.CREATOR, the
        // same element type that was written.
        this.advertisements = in.createTypedArray(AdvertisementInfo.CREATOR);
    }
}
