/*
 * Holds a picture ad's image URL and jump URL, filled from the archive format by decode and sent
 * through Parcels as two strings in a fixed order. OpenScreenAd uses this class's DECODER and
 * CREATOR to read and write its pic array, so a change here also changes how that array is
 * encoded.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

import java.io.Serializable;

/**
 * 图片广告实体
 */
public class PicAd implements Parcelable, ArchiveDecodable, Serializable {

    public String picUrl;

    public String jumpUrl;

    static {
        PaladinResources.record("f03b2237250a58174fef0e0ef8f9e91b");
    }

    public static final ArchiveFactory<PicAd> DECODER = new ArchiveFactory<PicAd>() {
        @Override
        public PicAd createInstance(int type) {
            // Only type 35765 gives an instance; other types return null.
            if (type == 35765) {
                return new PicAd();
            }
            return null;
        }

        @Override
        public PicAd[] createArray(int size) {
            return new PicAd[size];
        }
    };

    public static final Parcelable.Creator<PicAd> CREATOR = new Parcelable.Creator<PicAd>() {

        @Override
        public PicAd[] newArray(int size) {
            return new PicAd[size];
        }

        @Override
        public PicAd createFromParcel(Parcel in) {
            return new PicAd(in);
        }
    };

    @Override
    public void decode(ArchiveDecoder r) throws ArchiveException {
        do {
            // Each pass reads one keyed member; a zero or negative key ends the object, and
            // unlisted keys are skipped so later members stay aligned.
            int index = r.readMemberHash();
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 29329:
                    this.picUrl = r.readString();
                    break;
                case 30542:
                    this.jumpUrl = r.readString();
                    break;
                default:
                    r.skipAny();
                    break;
            }
        } while (true);
    }


    public PicAd() {
    }

    /**
     * Reads picUrl then jumpUrl, the order writeToParcel uses; either may be null, since Parcel
     * writeString accepts null and readString returns it.
     */
    private PicAd(Parcel in) {
        picUrl = in.readString();
        jumpUrl = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picUrl);
        dest.writeString(jumpUrl);
    }
}
