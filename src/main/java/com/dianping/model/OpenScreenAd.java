/*
 * Holds one open-screen ad entry and moves it between two binary forms: the archive format read
 * through DECODER and decode, and Android Parcels through CREATOR and writeToParcel. decode fills
 * an instance, such as the empty one createInstance returns, from keyed members. The parcel path
 * has no keys and relies on one fixed field order shared by the private constructor and
 * writeToParcel. The pic array is handed to PicAd's own DECODER and CREATOR, so its encoding
 * follows that class.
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
 * 闪屏广告
 */
public class OpenScreenAd implements Parcelable, ArchiveDecodable, Serializable {

    public int subType;

    public int deliveryId;

    public String beginTime;

    public String endTime;

    public String showTime;

    public PicAd[] pic;

    static {
        // Runs once when the class is initialized and passes a fixed key to
        // PaladinResources.record.
        PaladinResources.record("21567d921a8107be09e9a87c4c7a6131");
    }

    public static final ArchiveFactory<OpenScreenAd> DECODER = new ArchiveFactory<OpenScreenAd>() {
        @Override
        public OpenScreenAd createInstance(int type) {
            // Only this type code yields an instance; any other code returns null rather than a
            // placeholder object.
            if (type == 55210) {
                return new OpenScreenAd();
            }
            return null;
        }

        @Override
        public OpenScreenAd[] createArray(int size) {
            return new OpenScreenAd[size];
        }
    };

    public static final Parcelable.Creator<OpenScreenAd> CREATOR = new Parcelable.Creator<OpenScreenAd>() {

        @Override
        public OpenScreenAd[] newArray(int size) {
            return new OpenScreenAd[size];
        }

        @Override
        public OpenScreenAd createFromParcel(Parcel in) {
            return new OpenScreenAd(in);
        }
    };

    @Override
    public void decode(ArchiveDecoder r) throws ArchiveException {
        // Reads one member per pass until readMemberHash gives zero or a negative value, which
        // ends the object; fields whose keys never appear keep their current values, which are
        // null or 0 on a new instance.
        do {
            int index = r.readMemberHash();
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 12602:
                    this.subType = r.readInt();
                    break;
                case 47122:
                    this.deliveryId = r.readInt();
                    break;
                case 795:
                    this.beginTime = r.readString();
                    break;
                case 51835:
                    this.endTime = r.readString();
                    break;
                case 12455:
                    this.showTime = r.readString();
                    break;
                case 45451:
                    this.pic = r.readArray(PicAd.DECODER);
                    break;
                // Members with unlisted keys are skipped with skipAny so their data does not shift
                // the reads of the members after them.
                default:
                    r.skipAny();
                    break;
            }
        } while (true);
    }


    public OpenScreenAd() {
    }

    /**
     * Reads two ints, then three strings, then the typed PicAd array, exactly the order
     * writeToParcel writes; reordering one side without the other misaligns every later value.
     */
    private OpenScreenAd(Parcel in) {
        subType = in.readInt();
        deliveryId = in.readInt();

        beginTime = in.readString();
        endTime = in.readString();
        showTime = in.readString();

        pic = in.createTypedArray(PicAd.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract read back by the private Parcel constructor; flags are passed
        // on so each PicAd is written with the same flags.
        dest.writeInt(subType);
        dest.writeInt(deliveryId);

        dest.writeString(beginTime);
        dest.writeString(endTime);
        dest.writeString(showTime);
        dest.writeTypedArray(pic, flags);
    }
}
