/*
 * Holds an array of GearConfigDTO entries plus two strings, a current-trade-amount text and a
 * gear-and-reduced-commission text. BranchShopIdCommissionDetails decodes it as a nested object.
 * decode reads members by hash and delegates each array element to GearConfigDTO.DECODER. The
 * parcel path writes the array as a typed array and rebuilds it with GearConfigDTO.CREATOR,
 * followed by the two strings.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CommiReduceStair implements Parcelable, Decoding {

    static {
        b.a("0c5e6429ce1c8880eb792d05da9f7e39");
    }

    public static final Parcelable.Creator<CommiReduceStair> CREATOR = new Parcelable.Creator<CommiReduceStair>() {
        public CommiReduceStair[] newArray(final int size) {
            return new CommiReduceStair[size];
        }

        public CommiReduceStair createFromParcel(final Parcel parcel) {
            return new CommiReduceStair(parcel);
        }
    };
    public static final DecodingFactory<CommiReduceStair> DECODER = new DecodingFactory<CommiReduceStair>() {
        public CommiReduceStair[] createArray(final int size) {
            return new CommiReduceStair[size];
        }

        public CommiReduceStair createInstance(final int type) {
            // Only type 63465 creates an instance; other types get null.
            if (type == 63465) {
                return new CommiReduceStair();
            }
            return null;
        }
    };

    public GearConfigDTO[] gearconfigdtos;
    /**
     * 用户当前交易额的文案
     */
    public String currentradeamount;
    public String gearandreducedcommission;

    /**
     * Reads hashed members until a value of zero or less. The array and both strings stay null
     * when their members are absent.
     */
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            final int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                case 22569:
                    // Each element comes from GearConfigDTO.DECODER.
                    this.gearconfigdtos = unarchiver.readArray(GearConfigDTO.DECODER);
                    continue;
                case 30498:
                    this.currentradeamount = unarchiver.readString();
                    continue;
                case 49101:
                    this.gearandreducedcommission = unarchiver.readString();
                    continue;
                default:
                    // Skipping unknown members keeps the following hash readable.
                    unarchiver.skipAnyObject();
                    continue;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel parcel, final int flags) {
        // The typed array goes first, written as its length and elements or as -1 when null, and
        // the two strings follow.
        parcel.writeTypedArray(this.gearconfigdtos, flags);
        parcel.writeString(this.currentradeamount);
        parcel.writeString(this.gearandreducedcommission);
    }

    public CommiReduceStair() {
    }

    private CommiReduceStair(final Parcel parcel) {
        // createTypedArray rebuilds elements with GearConfigDTO.CREATOR and gives null back for a
        // -1 length.
        this.gearconfigdtos = parcel.createTypedArray(GearConfigDTO.CREATOR);
        this.currentradeamount = parcel.readString();
        this.gearandreducedcommission = parcel.readString();
    }
}
