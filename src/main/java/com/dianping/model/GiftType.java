/*
 * Describes one gift type: a code, a title, a description and an array of SelectElement push
 * texts. decode fills each field by its member hash, using SelectElement.DECODER for the array.
 * The Parcel form writes the array first, then desc, title and code, and the private constructor
 * reads them back in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class GiftType implements Parcelable, Decoding {

    static {
        b.a("d30adbe09c89d6d45576321ea1615678");
    }

    public static final DecodingFactory<GiftType> DECODER = new DecodingFactory<GiftType>() {
        public GiftType[] createArray(int size) {
            return new GiftType[size];
        }

        public GiftType createInstance(int type) {
            if (type == 36560) {
                return new GiftType();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<GiftType> CREATOR = new Parcelable.Creator<GiftType>() {
        public GiftType createFromParcel(Parcel in) {
            return new GiftType(in);
        }

        public GiftType[] newArray(int size) {
            return new GiftType[size];
        }
    };
    /**
     * Elements are built by SelectElement's own decoder and Parcel creator, so its encodings must
     * stay compatible with both paths here.
     */
    public SelectElement[] pushTextList;
    public String desc;
    public String title;
    /**
     * 0 when the archive omits it; nothing here checks the value.
     */
    public int code;

    public GiftType() {
    }

    public int describeContents() {
        return 0;
    }

    private GiftType(Parcel parcel) {
        this.pushTextList = parcel.createTypedArray(SelectElement.CREATOR);
        this.desc = parcel.readString();
        this.title = parcel.readString();
        this.code = parcel.readInt();
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int address = unarchiver.readMemberHash16();
            if (address <= 0) {
                return;
            }
            // One array member, two strings and one int are recognized. Any other member is
            // skipped with skipAnyObject, and a hash of zero or below has already ended the loop.
            if (address != 8749) {
                if (address != 14057) {
                    if (address != 29329) {
                        if (address != 35869) {
                            unarchiver.skipAnyObject();
                        } else {
                            this.pushTextList = unarchiver.readArray(SelectElement.DECODER);
                        }
                    } else {
                        this.desc = unarchiver.readString();
                    }
                } else {
                    this.title = unarchiver.readString();
                }
            } else {
                this.code = unarchiver.readInt();
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The typed array goes first. A null array is recorded as such and read back as null by
        // createTypedArray.
        parcel.writeTypedArray(this.pushTextList, flags);
        parcel.writeString(this.desc);
        parcel.writeString(this.title);
        parcel.writeInt(this.code);
    }
}
