/*
 * Holds a wallet entrance URL string and the isShowWalletEntrance flag, read from the archive
 * stream by decode or carried in an Android Parcel. The Parcel form is the string followed by an
 * int, 1 for true and 0 for false. The private constructor reads the two values back in the same
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class WalletEntranceRes implements Parcelable, Decoding {

    static {
        b.a("9e577ef5fa54b358586052845bbea933");
    }

    public static final DecodingFactory<WalletEntranceRes> DECODER = new DecodingFactory<WalletEntranceRes>() {
        public WalletEntranceRes[] createArray(int size) {
            return new WalletEntranceRes[size];
        }

        public WalletEntranceRes createInstance(int type) {
            // Other type codes give null.
            if (type == 49489) {
                return new WalletEntranceRes();
            }
            return null;
        }
    };
    public static final Creator<WalletEntranceRes> CREATOR = new Creator<WalletEntranceRes>() {
        public WalletEntranceRes createFromParcel(Parcel in) {
            return new WalletEntranceRes(in);
        }

        public WalletEntranceRes[] newArray(int size) {
            return new WalletEntranceRes[size];
        }
    };
    public String walletEntranceUrl;
    public boolean isShowWalletEntrance;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int member = decoder.readMemberHash16();
            if (member <= 0) {
                return;
            }
            // Two keys are recognised, one for the flag and one for the URL, and any other value
            // is skipped.
            if (member != 13343) {
                if (member != 39868) {
                    decoder.skipAnyObject();
                } else {
                    this.walletEntranceUrl = decoder.readString();
                }
            } else {
                this.isShowWalletEntrance = decoder.readBoolean();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.walletEntranceUrl);
        dest.writeInt(this.isShowWalletEntrance ? 1 : 0);
    }

    public WalletEntranceRes() {}

    private WalletEntranceRes(Parcel source) {
        // The flag starts true and is set false unless the int read is exactly 1.
        boolean showEntrance = true;
        // The string is read first because writeToParcel writes it before the int.
        this.walletEntranceUrl = source.readString();
        if (source.readInt() != 1) {
            showEntrance = false;
        }
        this.isShowWalletEntrance = showEntrance;
    }
}
