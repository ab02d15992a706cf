/*
 * Holds a bound-account count, a url string and a nested MerchantAccount, decoded from an archive
 * stream or restored from a Parcel. The nested object uses MerchantAccount's own DECODER when
 * decoding and its own Parcelable form when parceling.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AccountRegisterInfo implements Parcelable, Decoding {

    static {
        b.a("ea85f49e8610bbd1048c97daae8fa007");
    }

    public static final DecodingFactory<AccountRegisterInfo> DECODER = new DecodingFactory<AccountRegisterInfo>() {
        public AccountRegisterInfo[] createArray(int size) {
            return (new AccountRegisterInfo[size]);
        }

        public AccountRegisterInfo createInstance(int mark) {
            switch (mark) {
                case 55826:
                    return new AccountRegisterInfo();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<AccountRegisterInfo> CREATOR = new Parcelable.Creator<AccountRegisterInfo>() {
        public AccountRegisterInfo createFromParcel(Parcel source) {
            return new AccountRegisterInfo(source);
        }

        public AccountRegisterInfo[] newArray(int size) {
            return new AccountRegisterInfo[size];
        }
    };

    public int bindAccountCount;
    public String url;
    public MerchantAccount merchantAccount;

    /**
     * Reads member hashes until one is zero or below; each known hash fills its field, and
     * anything else is skipped. Missing fields stay 0 or null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int s;
        while (true) {
            s = unarchiver.readMemberHash16();
            if (s <= 0) {
                return;
            }
            switch (s) {
                case 19790:
                    url = unarchiver.readString();
                    break;
                case 48102:
                    // The nested object is decoded with MerchantAccount's own DECODER.
                    merchantAccount = unarchiver.readObject(MerchantAccount.DECODER);
                    break;
                case 63422:
                    bindAccountCount = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
            continue;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bindAccountCount);
        dest.writeString(url);
        // writeParcelable records the class name and then the object's data; a null
        // merchantAccount is written as null and read back as null.
        dest.writeParcelable(merchantAccount, flags);
    }

    public AccountRegisterInfo() {
    }

    private AccountRegisterInfo(Parcel source) {
        bindAccountCount = source.readInt();
        url = source.readString();
        // The nested object is read with a SingleClassLoader built for MerchantAccount and cast to
        // it; the order int, string, parcelable must match writeToParcel.
        merchantAccount = (MerchantAccount) source.readParcelable(new SingleClassLoader(
                MerchantAccount.class));
    }
}
