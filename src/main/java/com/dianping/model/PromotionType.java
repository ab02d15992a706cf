/*
 * Describes one promotion type: a numeric code plus title and description text. decode fills the
 * fields from tagged archive members. writeToParcel and the private Parcel constructor copy them
 * through a Parcel in a fixed order. PushSetUpInfo holds arrays of this type through DECODER and
 * CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PromotionType implements Parcelable, Decoding {

    static {
        b.a("025e47ea7ea0b07db7ecbc20885714e1");
    }

    public static final DecodingFactory<PromotionType> DECODER = new DecodingFactory<PromotionType>() {
        public PromotionType[] createArray(int len) {
            return (new PromotionType[len]);
        }

        // Creates an object only for type code 31842 and returns null otherwise.
        public PromotionType createInstance(int type) {
            if (type == 31842) {
                return new PromotionType();
            } else {
                return null;
            }
        }
    };
    public String desc;
    public String title;
    /**
     * 发放优惠的类型码
     */
    public int code;
    public static final Creator<PromotionType> CREATOR = new Creator<PromotionType>() {

        @Override
        public PromotionType createFromParcel(Parcel source) {
            return new PromotionType(source);
        }

        @Override
        public PromotionType[] newArray(int size) {
            return new PromotionType[size];
        }

    };


    public PromotionType() {
    }

    /**
     * The order must mirror writeToParcel: desc, title, then code. Swapping desc and title on one
     * side would still read without error but would exchange their text.
     */
    private PromotionType(Parcel in) {
        this.desc = in.readString();
        this.title = in.readString();
        this.code = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.desc);
        dest.writeString(this.title);
        dest.writeInt(this.code);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Loops until a hash of zero or below. Each known hash sets one field, so a member absent
        // from the stream leaves code at 0 and the strings null.
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }

            switch (memberHash) {
                case 8749:
                    this.code = unarchiver.readInt();
                    break;
                case 14057:
                    this.title = unarchiver.readString();
                    break;
                case 29329:
                    this.desc = unarchiver.readString();
                    break;
                // Skipping unknown values keeps the reader positioned at the next member hash.
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }
}
