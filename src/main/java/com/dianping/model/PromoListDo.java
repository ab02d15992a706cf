/*
 * Wraps an array of PromoDisplayDo so it can be decoded from an archive or passed through a
 * Parcel. Both paths hand element work to PromoDisplayDo: decode uses its DECODER and the Parcel
 * code uses its CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

/**
 * 优惠促销
 */
public class PromoListDo implements Parcelable, Decoding {

    static {
        b.a("4d625e95f506fd1fbbd106591293e7d4");
    }

    public static final DecodingFactory<PromoListDo> DECODER = new DecodingFactory<PromoListDo>() {
        public PromoListDo[] createArray(int len) {
            return (new PromoListDo[len]);
        }

        public PromoListDo createInstance(int type) {
            // Returns an instance only for type code 21410; any other code gets null.
            if (type == 21410) {
                return new PromoListDo();
            } else {
                return null;
            }
        }
    };

    /**
     * Stays null until decode sees member 9370 or the Parcel constructor reads it. Parcel writes a
     * null array as length -1, and createTypedArray turns that back into null.
     */
    public PromoDisplayDo[] list;


    public static final Creator<PromoListDo> CREATOR = new Creator<PromoListDo>() {

        @Override
        public PromoListDo createFromParcel(Parcel source) {
            return new PromoListDo(source);
        }

        @Override
        public PromoListDo[] newArray(int size) {
            return new PromoListDo[size];
        }
    };


    public PromoListDo() {
    }

    private PromoListDo(Parcel in) {
        this.list = in.createTypedArray(PromoDisplayDo.CREATOR);
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.list, flags);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }
            // Only member hash 9370 is kept. Every other member is skipped, and a hash of zero or
            // below ends the loop.
            if (memberHash == 9370) {
                this.list = unarchiver.readArray(PromoDisplayDo.DECODER);
            } else {
                unarchiver.skipAnyObject();
            }
        }
    }
}
