/*
 * Holds one page of MPShop entries together with its paging state: an end flag and the index to
 * ask for next. The data arrives in one of two ways. decode fills the fields from an archive
 * stream keyed by 16-bit member hashes. writeToParcel and the private Parcel constructor copy the
 * same fields across an Android Parcel. DECODER and CREATOR are the factories each path uses to
 * make new instances and arrays.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MPShopList implements Parcelable, Decoding {
    public static final DecodingFactory<MPShopList> DECODER = new DecodingFactory<MPShopList>() {
        public MPShopList[] createArray(int count) {
            return new MPShopList[count];
        }

        public MPShopList createInstance(int hash) {
            // Only hash 4556 yields an instance, and any other hash returns null.
            if (hash == 4556) {
                return new MPShopList();
            }
            return null;
        }
    };
    public static final Creator<MPShopList> CREATOR = new Creator<MPShopList>() {
        public MPShopList createFromParcel(Parcel in) {
            return new MPShopList(in);
        }

        public MPShopList[] newArray(int size) {
            return new MPShopList[size];
        }
    };
    public boolean isEnd;
    public int nextStartIndex;
    public MPShop[] list;

    static {
        b.a("0089036cb658568566079bf900f43b12");
    }

    /**
     * Returns 0 because the Parcel form carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads member after member until readMemberHash16 gives zero or less. A field whose member
     * never appears keeps its current value, which on a new instance is false, 0 or null.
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
                    this.list = decoder.readArray(MPShop.DECODER);
                    break;
                case 22275:
                    this.nextStartIndex = decoder.readInt();
                    break;
                default:
                    // An id not named above is consumed here, so the stream stays aligned for the
                    // next member.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the read order in the private constructor. Changing one without
        // the other shifts every later value.
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(this.nextStartIndex);
        out.writeTypedArray(this.list, flags);
    }

    public MPShopList() {}

    private MPShopList(Parcel in) {
        boolean end = true;
        // Only a stored 1 counts as true, matching the 1 or 0 written for isEnd; any other int
        // reads as false.
        if (in.readInt() != 1) {
            end = false;
        }
        this.isEnd = end;
        this.nextStartIndex = in.readInt();
        this.list = in.createTypedArray(MPShop.CREATOR);
    }
}
