/*
 * Wraps a single integer business type code for a bank card so it can be decoded from an archive
 * stream and passed through an Android Parcel. The archive reader obtains instances through
 * DECODER, and Parcel reads go through CREATOR. Both paths set the one field, which stays 0 when
 * the archive has no key 24705.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BankcardBusinessTypeItem implements Parcelable, Decoding {

    static {
        b.a("85bf5b07d5e599e74770fd43e58b96b4");
    }

    public static final DecodingFactory<BankcardBusinessTypeItem> DECODER = new DecodingFactory<BankcardBusinessTypeItem>() {
        @Override
        public BankcardBusinessTypeItem[] createArray(int size) {
            return new BankcardBusinessTypeItem[size];
        }

        public BankcardBusinessTypeItem createInstance(int type) {
            // Returns a new instance only for type code 32505 and null for any other code.
            return (type == 32505 ? new BankcardBusinessTypeItem() : null);
        }

    };

    public static final Creator<BankcardBusinessTypeItem> CREATOR = new Creator<BankcardBusinessTypeItem>() {
        @Override
        public BankcardBusinessTypeItem createFromParcel(final Parcel source) {
            return new BankcardBusinessTypeItem(source);
        }

        @Override
        public BankcardBusinessTypeItem[] newArray(final int size) {
            return new BankcardBusinessTypeItem[size];
        }
    };

    public int bankcardBusinessType;

    @Override
    public void decode(final Unarchiver decoder) throws ArchiveException {
        // Loops until a key of zero or less. If key 24705 appears more than once, the last value
        // wins.
        while (true) {
            final int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 24705:
                bankcardBusinessType = decoder.readInt();
                break;
            default:
                // Unknown keys are skipped with their values so the loop can reach the end marker.
                decoder.skipAnyObject();
                break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The single int written here is the one value the Parcel constructor reads back.
        dest.writeInt(bankcardBusinessType);
    }

    public BankcardBusinessTypeItem() {
    }

    private BankcardBusinessTypeItem(final Parcel in) {
        bankcardBusinessType = in.readInt();
    }
}
