/*
 * Describes one gear tier as four strings: a gear label, begin and end amounts, and a saved
 * commission value. decode assigns each string by its member hash and skips unknown members. The
 * Parcelable side copies the strings in the order endamount, savedcommission, beginamount, gear,
 * and both writeToParcel and the private constructor follow that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class GearConfigDTO implements Parcelable, Decoding {

    static {
        b.a("a29947762e2404c25172bce62aba3a2a");
    }

    public static final DecodingFactory<GearConfigDTO> DECODER = new DecodingFactory<GearConfigDTO>() {
        public GearConfigDTO[] createArray(int size) {
            return new GearConfigDTO[size];
        }

        public GearConfigDTO createInstance(int type) {
            if (type == 17417) {
                return new GearConfigDTO();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<GearConfigDTO> CREATOR = new Parcelable.Creator<GearConfigDTO>() {
        public GearConfigDTO createFromParcel(Parcel in) {
            return new GearConfigDTO(in);
        }

        public GearConfigDTO[] newArray(int size) {
            return new GearConfigDTO[size];
        }
    };
    /**
     * All values stay as strings. No check is made that beginamount is below endamount, so any
     * range rule is left to whoever reads them.
     */
    public String savedcommission;
    public String beginamount;
    public String endamount;
    public String gear;

    public GearConfigDTO() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reading order must mirror writeToParcel. Because a Parcel has no field names, swapping the
     * first two lines would silently exchange endamount and savedcommission.
     */
    private GearConfigDTO(Parcel parcel) {
        this.endamount = parcel.readString();
        this.savedcommission = parcel.readString();
        this.beginamount = parcel.readString();
        this.gear = parcel.readString();
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A hash of zero or below ends this object. Fields whose members never arrive stay
            // null.
            int address = unarchiver.readMemberHash16();
            if (address <= 0) {
                return;
            }
            if (address != 22975) {
                if (address != 60496) {
                    if (address != 64686) {
                        // Only these four hashes are recognized, each mapping to one string field.
                        // An unknown hash is skipped so its value is consumed and not read as the
                        // next hash.
                        if (address != 65433) {
                            unarchiver.skipAnyObject();
                        } else {
                            this.endamount = unarchiver.readString();
                        }
                    } else {
                        this.savedcommission = unarchiver.readString();
                    }
                } else {
                    this.beginamount = unarchiver.readString();
                }
            } else {
                this.gear = unarchiver.readString();
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.endamount);
        parcel.writeString(this.savedcommission);
        parcel.writeString(this.beginamount);
        parcel.writeString(this.gear);
    }
}
