/*
 * Carries an array of ShopSaleDo together with an isEnd flag and a nextStartIndex. decode reads
 * them from an Unarchiver stream by 16-bit member hash and builds each array element through
 * ShopSaleDo.DECODER. writeToParcel and the private Parcel constructor copy the flag, the index
 * and then the array. DECODER creates instances only for type code 65205.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopSaleDoList implements Parcelable, Decoding {

    static {
        b.a("1ecd693d81598c8a93942a4fd59dcd68");
    }

    /**
     * createInstance returns null for any type code other than 65205.
     */
    public static final DecodingFactory<ShopSaleDoList> DECODER = new DecodingFactory<ShopSaleDoList>() {
        @Override
        public ShopSaleDoList[] createArray(int size) {
            return new ShopSaleDoList[size];
        }

        @Override
        public ShopSaleDoList createInstance(int type) {
            if (type == 65205) {
                return new ShopSaleDoList();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ShopSaleDoList> CREATOR = new Parcelable.Creator<ShopSaleDoList>() {
        @Override
        public ShopSaleDoList createFromParcel(Parcel in) {
            return new ShopSaleDoList(in);
        }

        @Override
        public ShopSaleDoList[] newArray(int size) {
            return new ShopSaleDoList[size];
        }
    };


    public ShopSaleDo[] list;
    public boolean isEnd;
    public int nextStartIndex;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Keys may come in any order; the loop stops at a key of zero or below, and absent keys
        // leave isEnd false, nextStartIndex 0 and list null.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            } else if (index == 3851) {
                isEnd = decoder.readBoolean();
            } else if (index == 9370) {
                list = decoder.readArray(ShopSaleDo.DECODER);
            } else if (index == 22275) {
                nextStartIndex = decoder.readInt();
            } else {
                // Skipping the value under an unknown key keeps the reader on the next member
                // hash.
                decoder.skipAnyObject();
            }
        }
    }

    private ShopSaleDoList(Parcel in) {
        // isEnd is stored as an int and is true only for 1, so a 0 written by writeToParcel, or
        // any other value, reads back as false.
        isEnd = in.readInt() == 1;
        nextStartIndex = in.readInt();
        list = in.createTypedArray(ShopSaleDo.CREATOR);
    }

    public ShopSaleDoList() {
        isEnd = false;
        nextStartIndex = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isEnd ? 1 : 0);
        out.writeInt(nextStartIndex);
        // The array goes last; a null list is written with length -1 and comes back as null from
        // createTypedArray.
        out.writeTypedArray(list, flags);
    }
}
