/*
 * Represents a managed shop account: ids, names, contact fields, a module list string and an
 * isEdit flag. decode fills it from a tagged archive stream once DECODER has created an empty
 * instance for the matching token. CREATOR and writeToParcel carry the same nine fields through an
 * Android Parcel. The parcel path encodes the boolean as an int and depends on one fixed
 * read/write order. Several tags match the tags for same-named fields in MerchantAccount, for
 * example 54591 for accountName and 31070 for shopId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class ManagedShopAccountDo implements Parcelable, ArchiveDecodable
{
    static {
        PaladinResources.register("ef1bb41685a42848b4793925e35a58ef");
    }

    public static final ArchiveFactory<ManagedShopAccountDo> DECODER = new ArchiveFactory<ManagedShopAccountDo>() {
        @Override
        public ManagedShopAccountDo[] createArray(final int length) {
            return new ManagedShopAccountDo[length];
        }
        
        @Override
        public ManagedShopAccountDo createInstance(final int token) {
            // Returns a new empty object only for token 6826 and null for anything else.
            if (token == 6826) {
                return new ManagedShopAccountDo();
            }
            return null;
        }
    };
    public static final Creator<ManagedShopAccountDo> CREATOR = new Creator<ManagedShopAccountDo>() {
        @Override
        public ManagedShopAccountDo createFromParcel(final Parcel in) {
            return new ManagedShopAccountDo(in);
        }
        
        @Override
        public ManagedShopAccountDo[] newArray(final int size) {
            return new ManagedShopAccountDo[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void decode(final ArchiveDecoder in) throws ArchiveException {
        // Reads until nextTag gives zero or less. Each case uses continue to return straight to
        // the next tag, which has the same effect as break here because nothing follows the
        // switch. A field that is absent keeps null, 0 or false, and a duplicate tag keeps its
        // last value.
        while (true) {
            final int tag = in.nextTag();
            if (tag <= 0) {
                break;
            }
            switch (tag) {
                case 31070: {
                    this.shopId = in.readInt();
                    continue;
                }
                case 34272: {
                    this.mobileNo = in.readString();
                    continue;
                }
                case 54915: {
                    this.accountId = in.readInt();
                    continue;
                }
                case 11651: {
                    this.shopName = in.readString();
                    continue;
                }
                case 54591: {
                    this.accountName = in.readString();
                    continue;
                }
                case 33465: {
                    this.region = in.readString();
                    continue;
                }
                case 19870: {
                    this.interCode = in.readString();
                    continue;
                }
                case 46451: {
                    // In the archive, isEdit is a native boolean; only the parcel path turns it
                    // into an int.
                    this.isEdit = in.readBoolean();
                    continue;
                }
                case 5926: {
                    this.moduleNames = in.readString();
                    continue;
                }
                default: {
                    // An unknown tag's value is still read and discarded, so the following tag
                    // starts at the right place.
                    in.skipValue();
                    continue;
                }
            }
        }
    }
    
    /**
     * The read order must match writeToParcel exactly. region, interCode, accountId, moduleNames,
     * mobileNo, the isEdit int, shopName, shopId and accountName are read in that order.
     */
    private ManagedShopAccountDo(final Parcel in) {
        this.region = in.readString();
        this.interCode = in.readString();
        this.accountId = in.readInt();
        this.moduleNames = in.readString();
        this.mobileNo = in.readString();
        // Only the value 1 becomes true. Any other int, including 0 or an unexpected 2, becomes
        // false.
        this.isEdit = (in.readInt() == 1);
        this.shopName = in.readString();
        this.shopId = in.readInt();
        this.accountName = in.readString();
    }
    
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(this.region);
        out.writeString(this.interCode);
        out.writeInt(this.accountId);
        out.writeString(this.moduleNames);
        out.writeString(this.mobileNo);
        // Writes true as 1 and false as 0, which the constructor turns back into a boolean.
        out.writeInt(this.isEdit ? 1 : 0);
        out.writeString(this.shopName);
        out.writeInt(this.shopId);
        out.writeString(this.accountName);
    }
    
    public ManagedShopAccountDo() {
    }
    
    public boolean isEdit;
    public int accountId;
    public int shopId;
    public String region;
    public String interCode;
    public String mobileNo;
    public String moduleNames;
    public String accountName;
    public String shopName;
}
