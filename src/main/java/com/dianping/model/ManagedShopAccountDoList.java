/*
 * Holds a page of ManagedShopAccountDo entries with its paging state, nextStartIndex and an isEnd
 * flag. decode reads these from an archive stream keyed by member hashes. writeToParcel, together
 * with the private Parcel constructor, copies the fields over an Android Parcel. The nested
 * factories behind DECODER and CREATOR create the instances and arrays for the two paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ManagedShopAccountDoList implements Parcelable, Decoding {
    public static final DecodingFactory<ManagedShopAccountDoList> DECODER = new DecoderFactory();
    public static final Creator<ManagedShopAccountDoList> CREATOR = new ParcelCreator();
    public int nextStartIndex;
    public boolean isEnd;
    public ManagedShopAccountDo[] list;

    static class DecoderFactory implements DecodingFactory<ManagedShopAccountDoList> {
        DecoderFactory() {
        }

        public ManagedShopAccountDoList[] createArray(int count) {
            return new ManagedShopAccountDoList[count];
        }

        public ManagedShopAccountDoList createInstance(int hash) {
            // Hash 16423 is the only one accepted, and others return null.
            if (hash == 16423) {
                return new ManagedShopAccountDoList();
            }
            return null;
        }
    }

    static class ParcelCreator implements Creator<ManagedShopAccountDoList> {
        ParcelCreator() {
        }

        public ManagedShopAccountDoList createFromParcel(Parcel parcel) {
            return new ManagedShopAccountDoList(parcel);
        }

        public ManagedShopAccountDoList[] newArray(int size) {
            return new ManagedShopAccountDoList[size];
        }
    }

    static {
        b.a("1e2f40b7109c7702cfb24c0f5782d43f");
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Members 3851, 9370 and 22275 fill isEnd, list and nextStartIndex. The list is built element
     * by element through ManagedShopAccountDo.DECODER. Any other id is skipped, and an id of zero
     * or less ends the loop.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 3851:
                    this.isEnd = decoder.readBoolean();
                    break;
                case 9370:
                    this.list = decoder.readArray(ManagedShopAccountDo.DECODER);
                    break;
                case 22275:
                    this.nextStartIndex = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // nextStartIndex is written before isEnd, and the constructor reads them in that order.
        // Swapping only one side would put the flag into the index.
        parcel.writeInt(this.nextStartIndex);
        parcel.writeInt(this.isEnd ? 1 : 0);
        // writeTypedArray records the length and then each element. A null list is written as a
        // marker that createTypedArray turns back into null.
        parcel.writeTypedArray(this.list, flags);
    }

    public ManagedShopAccountDoList() {}

    private ManagedShopAccountDoList(Parcel parcel) {
        this.nextStartIndex = parcel.readInt();
        // Only 1 reads as true, which matches the 1 or 0 encoding written for isEnd.
        this.isEnd = parcel.readInt() == 1;
        this.list = parcel.createTypedArray(ManagedShopAccountDo.CREATOR);
    }
}
