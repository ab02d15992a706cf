/*
 * Carries a message string and a status flag decoded from an archive stream, and flattens the same
 * two values into a Parcel and back. decode fills the fields by member key. writeToParcel and the
 * private Parcel constructor must keep the same order: the string first, then the flag as an int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class TuanMerchantAppPicResp implements Parcelable, Decoding {
    static {
        b.a("f0388432e5410dd92c6db73c98211983");
    }

    public static final DecodingFactory<TuanMerchantAppPicResp> DECODER =
            new DecodingFactory<TuanMerchantAppPicResp>() {
                public TuanMerchantAppPicResp[] createArray(int size) {
                    return new TuanMerchantAppPicResp[size];
                }

                public TuanMerchantAppPicResp createInstance(int type) {
                    if (type == 26785) {
                        return new TuanMerchantAppPicResp();
                    }
                    return null;
                }
            };
    public static final Creator<TuanMerchantAppPicResp> CREATOR = new Creator<TuanMerchantAppPicResp>() {
        public TuanMerchantAppPicResp createFromParcel(Parcel parcel) {
            return new TuanMerchantAppPicResp(parcel);
        }

        public TuanMerchantAppPicResp[] newArray(int size) {
            return new TuanMerchantAppPicResp[size];
        }
    };
    public String message;
    public boolean status;

    /**
     * Loops over member keys until a non-positive one ends the object. A key seen twice keeps its
     * last value, and unknown keys are skipped rather than failing, so fields absent from the
     * stream keep null and false.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int mb = decoder.readMemberHash16();
            if (mb <= 0) {
                return;
            }
            switch (mb) {
                case 3012:
                    this.message = decoder.readString();
                    break;
                case 10272:
                    this.status = decoder.readBoolean();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.message);
        // The flag travels as an int, 1 for true and 0 for false.
        out.writeInt(this.status ? 1 : 0);
    }

    public TuanMerchantAppPicResp() {}

    private TuanMerchantAppPicResp(Parcel parcel) {
        // Starts at true and drops to false for any stored int other than 1, so a stray value such
        // as 2 reads as false.
        boolean statusValue = true;
        this.message = parcel.readString();
        if (parcel.readInt() != 1) {
            statusValue = false;
        }
        this.status = statusValue;
    }
}
