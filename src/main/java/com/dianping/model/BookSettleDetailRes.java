/*
 * Holds six string values of a booking settlement detail and moves them between two formats. The
 * archive decoder fills them from keyed fields read by an Unarchiver. The Parcelable half writes
 * and reads them in one fixed order so instances can cross Android parcels. DECODER builds an
 * empty instance for type 51104, which decode then fills, and CREATOR rebuilds an instance from a
 * parcel through the private constructor.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.Decoding;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.PaladinResources;

public class BookSettleDetailRes implements Parcelable, Decoding {
    /**
     * Factory used by the archive layer; it returns null for any type other than 51104, so a
     * caller asking with another type gets no instance.
     */
    public static final ArchiveFactory<BookSettleDetailRes> DECODER = new ArchiveFactory<BookSettleDetailRes>() {
        public BookSettleDetailRes[] createArray(int size) {
            return new BookSettleDetailRes[size];
        }

        public BookSettleDetailRes createInstance(int type) {
            if (type == 51104) {
                return new BookSettleDetailRes();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<BookSettleDetailRes> CREATOR = new Parcelable.Creator<BookSettleDetailRes>() {
        public BookSettleDetailRes createFromParcel(Parcel in) {
            return new BookSettleDetailRes(in);
        }

        public BookSettleDetailRes[] newArray(int size) {
            return new BookSettleDetailRes[size];
        }
    };
    public String commissionAmountStr;
    public String dPHuiAmountStr;
    public String merchantDiscountAmount;
    public String settleAmountStr;
    public String shopName;
    public String userPayAmountStr;

    static {
        // Runs once when the class is first loaded, before any instance is made.
        PaladinResources.register("955e34e46544a2108566e2c6abd5754a");
    }

    public BookSettleDetailRes() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (commission, settle, userPay,
     * merchantDiscount, dPHui, shopName); reordering either side alone would put each value into
     * the wrong field.
     */
    private BookSettleDetailRes(Parcel in) {
        this.commissionAmountStr = in.readString();
        this.settleAmountStr = in.readString();
        this.userPayAmountStr = in.readString();
        this.merchantDiscountAmount = in.readString();
        this.dPHuiAmountStr = in.readString();
        this.shopName = in.readString();
    }

    /**
     * Zero means the parcel content holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.commissionAmountStr);
        dest.writeString(this.settleAmountStr);
        dest.writeString(this.userPayAmountStr);
        dest.writeString(this.merchantDiscountAmount);
        dest.writeString(this.dPHuiAmountStr);
        dest.writeString(this.shopName);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A key of zero or below ends the object and the loop returns; fields whose keys never
            // appear keep their current values, which are null for a new instance.
            int next = unarchiver.nextFieldHash();
            int key = next;
            if (next <= 0) {
                return;
            }
            if (key == 11651) {
                this.shopName = unarchiver.readString();
            } else if (key != 18808) {
                if (key != 36025) {
                    if (key != 40056) {
                        if (key != 45765) {
                            if (key != 51647) {
                                // Unknown keys are skipped so their values are consumed and the
                                // next key read lines up with the stream.
                                unarchiver.skipAny();
                            } else {
                                this.dPHuiAmountStr = unarchiver.readString();
                            }
                        } else {
                            this.userPayAmountStr = unarchiver.readString();
                        }
                    } else {
                        this.settleAmountStr = unarchiver.readString();
                    }
                } else {
                    this.commissionAmountStr = unarchiver.readString();
                }
            } else {
                this.merchantDiscountAmount = unarchiver.readString();
            }
        }
    }
}
