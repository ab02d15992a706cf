/*
 * Carries a single int, reputationMt, read from archive data by member hash and copied through
 * Android parcels as one int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BusinessTab implements Parcelable, Decoding {

    static {
        b.a("b3085d8a85a6018db5ff544f85c8f49b");
    }

    public static final Creator<BusinessTab> CREATOR = new Creator<BusinessTab>() {
        public BusinessTab[] newArray(final int size) {
            return new BusinessTab[size];
        }

        public BusinessTab createFromParcel(final Parcel parcel) {
            return new BusinessTab(parcel);
        }
    };
    public static final DecodingFactory<BusinessTab> DECODER = new DecodingFactory<BusinessTab>() {
        public BusinessTab[] createArray(final int size) {
            return new BusinessTab[size];
        }

        public BusinessTab createInstance(final int type) {
            // Only type 48100 creates a tab; other types return null.
            if (type == 48100) {
                return new BusinessTab();
            }
            return null;
        }
    };
    public int reputationMt;


    /**
     * Reads members until a hash of zero or less. reputationMt stays 0 if its member is absent.
     */
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            final int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                case 43420:
                    this.reputationMt = unarchiver.readInt();
                    continue;
                default:
                    // Any other member is skipped so the loop can reach the end marker.
                    unarchiver.skipAnyObject();
                    continue;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only reputationMt is written; the constructor reads back this one int.
     */
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeInt(this.reputationMt);
    }

    public BusinessTab() {
    }

    /**
     * Reads the single int written by writeToParcel.
     */
    private BusinessTab(final Parcel parcel) {
        this.reputationMt = parcel.readInt();
    }
}
