/*
 * Wraps an array of AccountInfo records. Decoding reads the array with AccountInfo.DECODER, and
 * parceling uses AccountInfo.CREATOR, so each element goes through AccountInfo's own decode and
 * Parcel logic.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AccountInfoList implements Parcelable, Decoding {

    static {
        b.a("30f82ea798732e6d7422183987e427ba");
    }

    public static final DecodingFactory<AccountInfoList> DECODER = new DecodingFactory<AccountInfoList>() {
        public AccountInfoList[] createArray(int size) {
            return (new AccountInfoList[size]);
        }

        public AccountInfoList createInstance(int mark) {
            switch (mark) {
                case 22060:
                    return new AccountInfoList();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<AccountInfoList> CREATOR = new Parcelable.Creator<AccountInfoList>() {
        public AccountInfoList createFromParcel(Parcel source) {
            return new AccountInfoList(source);
        }

        public AccountInfoList[] newArray(int size) {
            return new AccountInfoList[size];
        }
    };

    public AccountInfo[] list;

    /**
     * Reads member hashes until one is zero or below; the known hash replaces list with a newly
     * decoded array, and anything else is skipped. If the array never appears, list stays null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int s;
        while (true) {
            s = unarchiver.readMemberHash16();
            if (s <= 0) {
                return;
            }
            switch (s) {
                case 9370:
                    list = unarchiver.readArray(AccountInfo.DECODER);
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
        // A null list is written as length -1, and createTypedArray reads that back as null.
        dest.writeTypedArray(list, flags);
    }

    public AccountInfoList() {
    }

    private AccountInfoList(Parcel source) {
        list = source.createTypedArray(AccountInfo.CREATOR);
    }
}
