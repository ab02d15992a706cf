/*
 * Holds one promotion's display data: an id, type and detail titles, a push description, and
 * effective start and end times stored as strings. There are two ways to fill it. decode reads
 * tagged members from an Unarchiver. The private Parcel constructor rebuilds a copy that
 * writeToParcel wrote. DECODER and CREATOR are the entry points that other types use, as
 * PromoListDo does for its list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PromoDisplayDo implements Parcelable, Decoding {

    static {
        b.a("dc2588b8a0653abbdf0bce5cf4f7ee50");
    }

    /**
     * Factory used when an Unarchiver reads this type. createInstance returns a new empty object
     * only for type code 9636 and null for any other code. createArray sizes arrays of it.
     */
    public static final DecodingFactory<PromoDisplayDo> DECODER = new DecodingFactory<PromoDisplayDo>() {
        public PromoDisplayDo[] createArray(int len) {
            return (new PromoDisplayDo[len]);
        }

        public PromoDisplayDo createInstance(int type) {
            if (type == 9636) {
                return new PromoDisplayDo();
            } else {
                return null;
            }
        }
    };
    public String promoPushDesc;
    public String effectiveEndTime;
    public String effectiveStartTime;
    /**
     * 优惠id
     */
    public int promoId;
    public String promoDetailTitle;
    public String promoTypeTitle;
    public static final Creator<PromoDisplayDo> CREATOR = new Creator<PromoDisplayDo>() {

        @Override
        public PromoDisplayDo createFromParcel(Parcel source) {
            return new PromoDisplayDo(source);
        }

        @Override
        public PromoDisplayDo[] newArray(int size) {
            return new PromoDisplayDo[size];
        }
    };


    public PromoDisplayDo() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them: three strings, one int,
     * then two strings. Reordering either side without the other shifts every later value, so
     * promoId would be read from a string slot.
     */
    private PromoDisplayDo(Parcel in) {
        this.promoPushDesc = in.readString();
        this.effectiveEndTime = in.readString();
        this.effectiveStartTime = in.readString();
        this.promoId = in.readInt();
        this.promoDetailTitle = in.readString();
        this.promoTypeTitle = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are carried.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.promoPushDesc);
        dest.writeString(this.effectiveEndTime);
        dest.writeString(this.effectiveStartTime);
        dest.writeInt(this.promoId);
        dest.writeString(this.promoDetailTitle);
        dest.writeString(this.promoTypeTitle);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads members until the hash read is zero or negative, which ends the object. Members
        // may arrive in any order. A member missing from the stream keeps its current value: null
        // for the strings and 0 for promoId.
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }

            switch (memberHash) {
                case 10516:
                    this.effectiveStartTime = unarchiver.readString();
                    break;
                case 12960:
                    this.promoId = unarchiver.readInt();
                    break;
                case 56588:
                    this.promoPushDesc = unarchiver.readString();
                    break;
                case 58565:
                    this.promoDetailTitle = unarchiver.readString();
                    break;
                case 61135:
                    this.effectiveEndTime = unarchiver.readString();
                    break;
                case 62370:
                    this.promoTypeTitle = unarchiver.readString();
                    break;
                // The value of an unknown member hash is skipped, so the reader stays aligned on
                // the next member hash.
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }
}
