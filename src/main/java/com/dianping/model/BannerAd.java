/*
 * Holds a banner advertisement: a delivery id, a nested PicAd and a long refresh time. decode
 * fills these from a tagged archive stream and reads the PicAd through PicAd.DECODER. The Parcel
 * methods copy them in the order deliveryId, pic, refreshTime.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class BannerAd implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<BannerAd> DECODER;
    public static final Creator<BannerAd> CREATOR;
    public int deliveryId;
    public PicAd pic;
    public long refreshTime;

    public BannerAd() {

    }

    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Runs until nextTag gives zero or less. Tag 55559 is read as a long, 47122 as an int and
        // 45451 as a nested object, and every other tag goes to skipAny.
        while (true) {
            int tag = reader.nextTag();
            if (tag <= 0) {
                return;
            } else if (tag != 45451) {
                if (tag != 47122) {
                    if (tag != 55559) {
                        reader.skipAny();
                    } else {
                        this.refreshTime = reader.readLong();
                    }
                } else {
                    this.deliveryId = reader.readInt();
                }
            } else {
                this.pic = reader.readObject(PicAd.DECODER);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.deliveryId);
        // writeParcelable stores the nested object together with its class name, so PicAd must
        // itself be Parcelable, and the reader needs a class loader that can find it.
        parcel.writeParcelable(this.pic, flags);
        parcel.writeLong(this.refreshTime);
    }

    private BannerAd(Parcel parcel) {
        this.deliveryId = parcel.readInt();
        // The value read is cast to PicAd, so the nested entry must come back as that type.
        this.pic = (PicAd)parcel.readParcelable(new SingleClassLoader(PicAd.class));
        this.refreshTime = parcel.readLong();
    }

    static {
        PaladinResources.register("5f70d1d690f993009c1fd18c369f633f");
        DECODER = new ArchiveFactory<BannerAd>() {
            public BannerAd[] createArray(int n) {
                return new BannerAd[n];
            }

            public BannerAd createInstance(int n) {
                // Only id 17843 yields a banner, and other ids yield null.
                return n == 17843 ? new BannerAd() : null;
            }
        };

        CREATOR = new Creator<BannerAd>() {
            public BannerAd createFromParcel(Parcel parcel) {
                return new BannerAd(parcel);
            }

            public BannerAd[] newArray(int n) {
                return new BannerAd[n];
            }
        };
    }
}
