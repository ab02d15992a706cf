/*
 * Carries one verified coupon's fields: product type and refund status as ints, and title, receipt
 * id, price, description, verification time and coupon number as strings. decode fills them from
 * the archive stream by member key, in whatever order the keys arrive. writeToParcel and the
 * private constructor instead use one fixed order of eight values. Instances come from DECODER for
 * the archive reader and from CREATOR for Parcel unmarshalling.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class VerifiedCoupon implements Parcelable, Decoding {

    static {
        b.a("131adb4a4810b6792c7d81d0d66cd2ed");
    }

    public static final DecodingFactory<VerifiedCoupon> DECODER = new DecodingFactory<VerifiedCoupon>() {
        public VerifiedCoupon[] createArray(int size) {
            return new VerifiedCoupon[size];
        }

        public VerifiedCoupon createInstance(int type) {
            // Any type code other than this one yields null instead of an instance.
            if (type == 50672) {
                return new VerifiedCoupon();
            }
            return null;
        }
    };
    public static final Creator<VerifiedCoupon> CREATOR = new Creator<VerifiedCoupon>() {
        public VerifiedCoupon createFromParcel(Parcel in) {
            return new VerifiedCoupon(in);
        }

        public VerifiedCoupon[] newArray(int size) {
            return new VerifiedCoupon[size];
        }
    };
    public int productType;
    public String dealTitle;
    public String receiptId;
    public int refundStatus;
    public String couponPrice;
    public String couponDes;
    public String verifiedTime;
    public String couponNum;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int member = decoder.readMemberHash16();
            // A key of zero or below marks the end of the object. Fields never seen keep their
            // defaults: null for strings and 0 for ints.
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 2642:
                    this.couponNum = decoder.readString();
                    break;
                case 8049:
                    this.dealTitle = decoder.readString();
                    break;
                case 8451:
                    this.verifiedTime = decoder.readString();
                    break;
                case 19571:
                    this.receiptId = decoder.readString();
                    break;
                case 21214:
                    this.couponDes = decoder.readString();
                    break;
                case 23332:
                    this.refundStatus = decoder.readInt();
                    break;
                case 25128:
                    this.productType = decoder.readInt();
                    break;
                case 28929:
                    this.couponPrice = decoder.readString();
                    break;
                // Values under unrecognised keys are skipped, so the next read starts at a member
                // key.
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This order, with two ints among six strings, is the contract the private constructor reads
     * back. A new field must go at the same position in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.productType);
        dest.writeString(this.dealTitle);
        dest.writeString(this.receiptId);
        dest.writeInt(this.refundStatus);
        dest.writeString(this.couponPrice);
        dest.writeString(this.couponDes);
        dest.writeString(this.verifiedTime);
        dest.writeString(this.couponNum);
    }

    public VerifiedCoupon() {}

    /**
     * Mirrors writeToParcel one value at a time: int, string, string, int, then four strings.
     */
    private VerifiedCoupon(Parcel source) {
        this.productType = source.readInt();
        this.dealTitle = source.readString();
        this.receiptId = source.readString();
        this.refundStatus = source.readInt();
        this.couponPrice = source.readString();
        this.couponDes = source.readString();
        this.verifiedTime = source.readString();
        this.couponNum = source.readString();
    }
}
