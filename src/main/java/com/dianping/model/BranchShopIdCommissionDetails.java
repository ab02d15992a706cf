/*
 * Carries a shop name, a saved-commission string, an action URL, a show flag and a nested
 * CommiReduceStair. decode fills these from an archive stream, dispatching on each member's 16-bit
 * hash and handing the nested object to CommiReduceStair.DECODER. writeToParcel and the private
 * Parcel constructor copy the same five fields across Android parcels in one fixed order. DECODER
 * and CREATOR are the factories each path uses to create instances.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BranchShopIdCommissionDetails implements Parcelable, Decoding {

    static {
        b.a("351344b4297df41c8e69ab0e50240daf");
    }

    public static final Parcelable.Creator<BranchShopIdCommissionDetails> CREATOR = new Parcelable.Creator<BranchShopIdCommissionDetails>() {
        public BranchShopIdCommissionDetails[] newArray(final int size) {
            return new BranchShopIdCommissionDetails[size];
        }

        public BranchShopIdCommissionDetails createFromParcel(final Parcel parcel) {
            return new BranchShopIdCommissionDetails(parcel);
        }
    };
    public static final DecodingFactory<BranchShopIdCommissionDetails> DECODER = new DecodingFactory<BranchShopIdCommissionDetails>() {
        public BranchShopIdCommissionDetails[] createArray(final int size) {
            return new BranchShopIdCommissionDetails[size];
        }

        public BranchShopIdCommissionDetails createInstance(final int type) {
            // Only type 15523 yields an instance; every other type returns null.
            if (type == 15523) {
                return new BranchShopIdCommissionDetails();
            }
            return null;
        }
    };
    public String actionUrl;
    public boolean isShow;
    public CommiReduceStair commiReduceStair;
    public String savedCommission;
    public String shopName;

    /**
     * Loops over tagged members until a hash of zero or less ends the object. The order of cases
     * does not matter because each member is matched by its hash, not by its position.
     */
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                case 59853:
                    // The nested stair is decoded by its own factory, whose decode in turn reads
                    // an array of GearConfigDTO entries.
                    this.commiReduceStair = unarchiver.readObject(CommiReduceStair.DECODER);
                    continue;
                case 46537:
                    this.shopName = unarchiver.readString();
                    continue;
                case 37000:
                    this.actionUrl = unarchiver.readString();
                    continue;
                case 3823:
                    this.isShow = unarchiver.readBoolean();
                    continue;
                case 16956:
                    this.savedCommission = unarchiver.readString();
                    continue;
                default:
                    // Skipping unknown members keeps the stream aligned on the next hash, so extra
                    // members from the sender do not break decoding.
                    unarchiver.skipAnyObject();
                    continue;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Parcel order is actionUrl, isShow, commiReduceStair, savedCommission, shopName. It differs
     * from the case order in decode, which is harmless because archive members are tagged while
     * parcel data is positional.
     */
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(this.actionUrl);
        // true is written as 1 and false as 0; the constructor treats only 1 as true.
        parcel.writeInt(this.isShow ? 1 : 0);
        parcel.writeParcelable(this.commiReduceStair, flags);
        parcel.writeString(this.savedCommission);
        parcel.writeString(this.shopName);
    }

    public BranchShopIdCommissionDetails() {
    }

    private BranchShopIdCommissionDetails(final Parcel parcel) {
        this.actionUrl = parcel.readString();
        this.isShow = (parcel.readInt() == 1);
        // The nested CommiReduceStair is resolved through a class loader built for that class; a
        // null stair round-trips as null.
        this.commiReduceStair = (CommiReduceStair) parcel.readParcelable(new SingleClassLoader(CommiReduceStair.class));
        this.savedCommission = parcel.readString();
        this.shopName = parcel.readString();
    }
}
