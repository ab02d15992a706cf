/*
 * Carries one flag telling whether an account is connected, filled either by decode from an
 * archive stream or from a Parcel. DECODER supplies instances and arrays to the archive reader,
 * and CREATOR rebuilds objects from what writeToParcel wrote.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AccountConnectVerifyResult implements Parcelable, Decoding {

    static {
        b.a("38de4938e3a24e0cedc4588f94a2df75");
    }

    public static final DecodingFactory<AccountConnectVerifyResult> DECODER = new DecodingFactory<AccountConnectVerifyResult>() {
        public AccountConnectVerifyResult[] createArray(int size) {
            return (new AccountConnectVerifyResult[size]);
        }

        public AccountConnectVerifyResult createInstance(int mark) {
            // Only mark 15604 yields an instance; any other mark returns null.
            switch (mark) {
                case 15604:
                    return new AccountConnectVerifyResult();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<AccountConnectVerifyResult> CREATOR = new Parcelable.Creator<AccountConnectVerifyResult>() {
        public AccountConnectVerifyResult createFromParcel(Parcel source) {
            return new AccountConnectVerifyResult(source);
        }

        public AccountConnectVerifyResult[] newArray(int size) {
            return new AccountConnectVerifyResult[size];
        }
    };

    public boolean isConnectedAccount;

    /**
     * Reads member hashes until one is zero or negative. The one known hash sets the flag, and any
     * other member is skipped with skipAnyObject, so extra fields do not stop decoding. A flag
     * absent from the stream keeps its default, false.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int s;
        while (true) {
            s = unarchiver.readMemberHash16();
            if (s <= 0) {
                return;
            }
            switch (s) {
                case 36335:
                    isConnectedAccount = unarchiver.readBoolean();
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
        // Written as int 1 or 0; the Parcel constructor treats only 1 as true, so both sides must
        // stay in step.
        dest.writeInt(isConnectedAccount ? 1 : 0);
    }

    public AccountConnectVerifyResult() {
    }

    private AccountConnectVerifyResult(Parcel source) {
        isConnectedAccount = source.readInt() == 1;
    }
}
