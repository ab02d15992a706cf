/*
 * Holds an account's phone details as three strings: interCode, shopAccountId and phoneNo. They
 * are filled by decode from an archive stream or restored from a Parcel written by writeToParcel.
 * DECODER creates instances for the archive reader only for its one mark.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AccountMobileInfo implements Parcelable, Decoding {

    static {
        b.a("f3892637ce9aae2ae4ecbf448649b682");
    }

    public static final DecodingFactory<AccountMobileInfo> DECODER = new DecodingFactory<AccountMobileInfo>() {
        public AccountMobileInfo[] createArray(int size) {
            return (new AccountMobileInfo[size]);
        }

        public AccountMobileInfo createInstance(int mark) {
            switch (mark) {
                case 65429:
                    return new AccountMobileInfo();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<AccountMobileInfo> CREATOR = new Parcelable.Creator<AccountMobileInfo>() {
        public AccountMobileInfo createFromParcel(Parcel source) {
            return new AccountMobileInfo(source);
        }

        public AccountMobileInfo[] newArray(int size) {
            return new AccountMobileInfo[size];
        }
    };

    public String interCode;
    public String shopAccountId;
    public String phoneNo;

    /**
     * Cases are matched by hash, so the order fields arrive in the stream is free and unrelated to
     * the Parcel order. Unknown members are skipped, and absent fields stay null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int s;
        while (true) {
            s = unarchiver.readMemberHash16();
            if (s <= 0) {
                return;
            }
            switch (s) {
                case 1045:
                    phoneNo = unarchiver.readString();
                    break;
                case 19870:
                    interCode = unarchiver.readString();
                    break;
                case 52175:
                    shopAccountId = unarchiver.readString();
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
        // The Parcel order interCode, shopAccountId, phoneNo must match the private constructor
        // exactly.
        dest.writeString(interCode);
        dest.writeString(shopAccountId);
        dest.writeString(phoneNo);
    }

    public AccountMobileInfo() {
    }

    private AccountMobileInfo(Parcel source) {
        interCode = source.readString();
        shopAccountId = source.readString();
        phoneNo = source.readString();
    }
}
