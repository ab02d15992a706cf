/*
 * Holds one ad entry: an int id, a picture, two buttons, a title and a text. decode fills it from
 * the archive stream, and it also moves through a Parcel. The parcel form carries no tags, so
 * writeToParcel and the private Parcel constructor must list the six fields in the same order. The
 * nested picture and button objects use their own DECODER in decode and their own Parcelable form
 * in the parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class ProtocolAd implements Parcelable, ArchiveDecodable {

    static {
        PaladinResources.record("e18e5785d7d0a4031c7cbc4adf1787a2");
    }

    public static final ArchiveFactory<ProtocolAd> DECODER = new ArchiveFactory<ProtocolAd>() {
        @Override
        public ProtocolAd[] createArray(int size) {
            return new ProtocolAd[size];
        }

        @Override
        public ProtocolAd createInstance(int type) {
            // Only the matching type builds an instance. Any other type yields null, so callers of
            // DECODER must allow for a null result.
            if (type == 3976) {
                return new ProtocolAd();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ProtocolAd> CREATOR = new Parcelable.Creator<ProtocolAd>() {
        @Override
        public ProtocolAd createFromParcel(Parcel in) {
            return new ProtocolAd(in);
        }

        @Override
        public ProtocolAd[] newArray(int size) {
            return new ProtocolAd[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Dispatches on each member tag until nextMemberHash returns zero or less. pic and the two
     * buttons are read as nested objects through PicAd.DECODER and ButtonAd.DECODER, and unknown
     * tags are skipped.
     */
    @Override
    public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
        while (true) {
            int j = urlFilter.nextMemberHash();
            if (j <= 0) {
                return;
            }
            if (j == 3352) {
                this.context = urlFilter.readString();
            } else if (j == 5318) {
                this.rightBtn = urlFilter.readObject(ButtonAd.DECODER);
            } else if (j == 9420) {
                this.title = urlFilter.readString();
            } else if (j == 38808) {
                this.leftBtn = urlFilter.readObject(ButtonAd.DECODER);
            } else if (j == 45451) {
                this.pic = urlFilter.readObject(PicAd.DECODER);
            } else if (j != 47122) {
                urlFilter.skipAny();
            } else {
                this.deliveryId = urlFilter.readInt();
            }
        }
    }

    /**
     * This order is the contract with ProtocolAd(Parcel): id, pic, leftBtn, rightBtn, title,
     * context. Reordering either side shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.deliveryId);
        parcel.writeParcelable(this.pic, flags);
        parcel.writeParcelable(this.leftBtn, flags);
        parcel.writeParcelable(this.rightBtn, flags);
        parcel.writeString(this.title);
        parcel.writeString(this.context);
    }

    public ProtocolAd() {
    }

    public int deliveryId;

    public PicAd pic;

    public ButtonAd leftBtn;

    public ButtonAd rightBtn;

    public String title;

    public String context;

    private ProtocolAd(Parcel in) {

        this.deliveryId = in.readInt();

        // readParcelable is given a SingleClassLoader built for PicAd to resolve the class that
        // writeParcelable recorded. The result is cast to the expected type.
        this.pic = (PicAd) in.readParcelable(new SingleClassLoader(PicAd.class));

        this.leftBtn = (ButtonAd) in.readParcelable(new SingleClassLoader(ButtonAd.class));

        this.rightBtn = (ButtonAd) in.readParcelable(new SingleClassLoader(ButtonAd.class));

        this.title = in.readString();

        this.context = in.readString();

    }
}
