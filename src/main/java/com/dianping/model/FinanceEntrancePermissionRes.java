/*
 * Carries a permission flag and a shop account id, decoded from an archive response and passed
 * between Android components as a Parcelable. decode sets each field from its member hash. The
 * Parcel constructor reads back exactly what writeToParcel wrote: the flag as an int, then the id.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class FinanceEntrancePermissionRes implements Parcelable, Decoding {

    static {
        b.a("1fe3ea9b711e65f5644f612d9f7247cd");
    }

    public static final DecodingFactory<FinanceEntrancePermissionRes> DECODER = new DecodingFactory<FinanceEntrancePermissionRes>() {
        public FinanceEntrancePermissionRes[] createArray(int size) {
            return new FinanceEntrancePermissionRes[size];
        }

        public FinanceEntrancePermissionRes createInstance(int type) {
            if (type == 13807) {
                return new FinanceEntrancePermissionRes();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<FinanceEntrancePermissionRes> CREATOR = new Parcelable.Creator<FinanceEntrancePermissionRes>() {
        public FinanceEntrancePermissionRes createFromParcel(Parcel in) {
            return new FinanceEntrancePermissionRes(in);
        }

        public FinanceEntrancePermissionRes[] newArray(int size) {
            return new FinanceEntrancePermissionRes[size];
        }
    };
    /**
     * Defaults to false when the archive has no member for it.
     */
    public boolean hasPermission;
    public int shopAccountId;

    public FinanceEntrancePermissionRes() {
    }

    public int describeContents() {
        return 0;
    }

    private FinanceEntrancePermissionRes(Parcel parcel) {
        // The flag travels through the Parcel as an int. Only 1 reads back as true; any other
        // value, such as 0 or 2, gives false.
        boolean z = true;
        if (parcel.readInt() != 1) {
            z = false;
        }
        this.hasPermission = z;
        this.shopAccountId = parcel.readInt();
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int address = unarchiver.readMemberHash16();
            if (address <= 0) {
                return;
            }
            // Unrecognized members are skipped rather than treated as errors, and a repeated
            // member overwrites the earlier value.
            if (address != 21044) {
                if (address != 52175) {
                    unarchiver.skipAnyObject();
                } else {
                    this.shopAccountId = unarchiver.readInt();
                }
            } else {
                this.hasPermission = unarchiver.readBoolean();
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Writes 1 or 0, so the constructor's check against 1 restores the same boolean.
        parcel.writeInt(this.hasPermission ? 1 : 0);
        parcel.writeInt(this.shopAccountId);
    }
}
