/*
 * Holds an account type code and its display name, decoded from an archive stream through DECODER
 * or restored from a Parcel through CREATOR. The two paths are independent: decode matches fields
 * by member hash, while the Parcel path relies on a fixed field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AccountInfo implements Parcelable, Decoding {

    static {
        b.a("18dd5f46134153d98877393d20729c5e");
    }

    public static final DecodingFactory<AccountInfo> DECODER = new DecodingFactory<AccountInfo>() {
        public AccountInfo[] createArray(int size) {
            return (new AccountInfo[size]);
        }

        public AccountInfo createInstance(int mark) {
            switch (mark) {
                case 47966:
                    return new AccountInfo();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    public int accountType;
    public String accountTypeName;

    /**
     * The loop ends on a hash of zero or below. Known hashes read their field in whatever order
     * the stream supplies them, and unknown members are skipped; missing fields keep 0 and null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int s;
        while (true) {
            s = unarchiver.readMemberHash16();
            if (s <= 0) {
                return;
            }
            switch (s) {
                case 45273:
                    accountTypeName = unarchiver.readString();
                    break;
                case 49645:
                    accountType = unarchiver.readInt();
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
        // The order here, int then string, must match the reads in the Parcel constructor.
        dest.writeInt(accountType);
        dest.writeString(accountTypeName);
    }

    public AccountInfo() {
    }

    private AccountInfo(Parcel source) {
        accountType = source.readInt();
        accountTypeName = source.readString();
    }
}
