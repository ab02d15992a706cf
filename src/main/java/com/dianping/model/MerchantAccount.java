/*
 * Holds a merchant account profile: user and shop identifiers, names, phone and region data, image
 * strings, three flags and several int codes. DECODER creates an empty instance for token 48102,
 * and decode then fills it from tagged archive values. CREATOR and writeToParcel copy all twenty
 * fields through an Android Parcel. In the parcel, the three booleans are stored as ints and every
 * value depends on position. Tags for the fields shared with ManagedShopAccountDo and MPShop, such
 * as shopId, shopName, accountName, region and interCode, use the same numbers as in those
 * classes.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class MerchantAccount implements Parcelable, ArchiveDecodable
{
    static {
        PaladinResources.register("a0b9045f213f1e2fe500f0447224d25e");
    }

    public static final ArchiveFactory<MerchantAccount> DECODER = new ArchiveFactory<MerchantAccount>() {
        @Override
        public MerchantAccount[] createArray(final int length) {
            return new MerchantAccount[length];
        }
        
        @Override
        public MerchantAccount createInstance(final int token) {
            // Returns a new MerchantAccount for token 48102 and null for any other token.
            if (token == 48102) {
                return new MerchantAccount();
            }
            return null;
        }
    };
    public static final Creator<MerchantAccount> CREATOR = new Creator<MerchantAccount>() {
        @Override
        public MerchantAccount createFromParcel(final Parcel in) {
            return new MerchantAccount(in);
        }
        
        @Override
        public MerchantAccount[] newArray(final int size) {
            return new MerchantAccount[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void decode(final ArchiveDecoder in) throws ArchiveException {
        // Handles twenty tags, one for each field, in no particular order. A repeated tag
        // overwrites the earlier value. Fields that are never sent stay null, 0 or false; for
        // example, an account stream without tag 18444 leaves needBindPhone false.
        while (true) {
            final int tag = in.nextTag();
            if (tag <= 0) {
                break;
            }
            switch (tag) {
                case 54591: {
                    this.accountName = in.readString();
                    continue;
                }
                case 49645: {
                    this.accountType = in.readInt();
                    continue;
                }
                case 6500: {
                    this.companyId = in.readString();
                    continue;
                }
                case 18444: {
                    // The archive stores flags as booleans, while the parcel encodes the same
                    // three flags as 1/0 ints.
                    this.needBindPhone = in.readBoolean();
                    continue;
                }
                case 11651: {
                    this.shopName = in.readString();
                    continue;
                }
                case 52175: {
                    this.shopAccountId = in.readInt();
                    continue;
                }
                case 36342: {
                    this.userId = in.readInt();
                    continue;
                }
                case 64811: {
                    this.customerId = in.readInt();
                    continue;
                }
                case 33465: {
                    this.region = in.readString();
                    continue;
                }
                case 20249: {
                    this.userFace = in.readString();
                    continue;
                }
                case 30725: {
                    this.edper = in.readString();
                    continue;
                }
                case 1045: {
                    this.phoneNo = in.readString();
                    continue;
                }
                case 1519: {
                    this.interceptRequirement = in.readInt();
                    continue;
                }
                case 33545: {
                    this.bigFace = in.readString();
                    continue;
                }
                case 31070: {
                    this.shopId = in.readInt();
                    continue;
                }
                case 1731: {
                    this.needShowSales = in.readBoolean();
                    continue;
                }
                case 58778: {
                    this.passwordVersion = in.readInt();
                    continue;
                }
                case 19870: {
                    this.interCode = in.readString();
                    continue;
                }
                case 34365: {
                    this.userType = in.readInt();
                    continue;
                }
                case 63307: {
                    this.needChangePwd = in.readBoolean();
                    continue;
                }
                default: {
                    // An unknown tag's value must be consumed; otherwise the next nextTag would
                    // read part of that value and every later field would be misread.
                    in.skipValue();
                    continue;
                }
            }
        }
    }
    
    /**
     * The parcel holds no tags, so these twenty reads must match writeToParcel one for one.
     * Strings and ints alternate irregularly. Inserting a field on one side only, such as a new
     * string after region, would make interCode receive region's successor and shift everything
     * after it.
     */
    private MerchantAccount(final Parcel in) {
        this.bigFace = in.readString();
        this.userFace = in.readString();
        this.userId = in.readInt();
        this.region = in.readString();
        this.interCode = in.readString();
        this.interceptRequirement = in.readInt();
        this.accountName = in.readString();
        this.phoneNo = in.readString();
        this.shopName = in.readString();
        this.shopAccountId = in.readInt();
        // Each of the three flags is read as an int, and only 1 counts as true. They come in the
        // order needBindPhone, needChangePwd, needShowSales, which differs from their declaration
        // order.
        this.needBindPhone = (in.readInt() == 1);
        this.needChangePwd = (in.readInt() == 1);
        this.needShowSales = (in.readInt() == 1);
        this.customerId = in.readInt();
        this.passwordVersion = in.readInt();
        this.userType = in.readInt();
        this.accountType = in.readInt();
        this.companyId = in.readString();
        this.shopId = in.readInt();
        this.edper = in.readString();
    }
    
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(this.bigFace);
        out.writeString(this.userFace);
        out.writeInt(this.userId);
        out.writeString(this.region);
        out.writeString(this.interCode);
        out.writeInt(this.interceptRequirement);
        out.writeString(this.accountName);
        out.writeString(this.phoneNo);
        out.writeString(this.shopName);
        out.writeInt(this.shopAccountId);
        // Each flag is written as 1 or 0, in the same order the private constructor reads them.
        out.writeInt(this.needBindPhone ? 1 : 0);
        out.writeInt(this.needChangePwd ? 1 : 0);
        out.writeInt(this.needShowSales ? 1 : 0);
        out.writeInt(this.customerId);
        out.writeInt(this.passwordVersion);
        out.writeInt(this.userType);
        out.writeInt(this.accountType);
        out.writeString(this.companyId);
        out.writeInt(this.shopId);
        out.writeString(this.edper);
    }
    
    public MerchantAccount() {
    }
    
    /**
     * Defaults matter because decode sets only the fields it receives: booleans start false, ints
     * 0 and strings null.
     */
    public boolean needBindPhone;
    public boolean needShowSales;
    public boolean needChangePwd;
    public int userId;
    public int shopAccountId;
    public int shopId;
    public int customerId;
    public int passwordVersion;
    public int userType;
    public int accountType;
    public int interceptRequirement;
    public String bigFace;
    public String region;
    public String interCode;
    public String accountName;
    public String shopName;
    public String phoneNo;
    public String userFace;
    public String companyId;
    public String edper;
}
