/*
 * Groups four nested model objects under one container. decode reads each nested object from an
 * Unarchiver stream through that type's own DECODER, chosen by a 16-bit member hash. The Parcel
 * path writes each nested object with writeParcelable, and the private constructor reads them back
 * in the same order, with a SingleClassLoader for the expected class. DECODER creates instances
 * only for type code 35483.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopDetailDo implements Parcelable, Decoding {

    static {
        b.a("c5edd7fff7e1a757f60bf1c6ced72463");
    }

    /**
     * Only type code 35483 yields a new ShopDetailDo; any other code gives null.
     */
    public static final DecodingFactory<ShopDetailDo> DECODER = new DecodingFactory<ShopDetailDo>() {
        @Override
        public ShopDetailDo[] createArray(int size) {
            return new ShopDetailDo[size];
        }

        @Override
        public ShopDetailDo createInstance(int type) {
            if (type == 35483) {
                return new ShopDetailDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ShopDetailDo> CREATOR = new Parcelable.Creator<ShopDetailDo>() {
        @Override
        public ShopDetailDo createFromParcel(Parcel in) {
            return new ShopDetailDo(in);
        }

        @Override
        public ShopDetailDo[] newArray(int size) {
            return new ShopDetailDo[size];
        }
    };


    public DealGroupSaleDoList dealGroupSaleDoList;
    public ShopSaleRevenueDoList shopSaleRevenueDoList;
    public ShopHistoryDoList shopHistoryDoList;
    public ShopSaleDo shopSaleDo;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Stops at the first key that is zero or negative; nested objects whose keys never appear
        // remain null.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            } else if (index == 42652) {
                // readObject hands decoding to the nested type's DECODER, whose createInstance
                // decides whether the type code in the stream is accepted.
                dealGroupSaleDoList = decoder.readObject(DealGroupSaleDoList.DECODER);
            } else if (index == 50142) {
                shopSaleRevenueDoList = decoder.readObject(ShopSaleRevenueDoList.DECODER);
            } else if (index == 55244) {
                shopSaleDo = decoder.readObject(ShopSaleDo.DECODER);
            } else if (index == 62287) {
                shopHistoryDoList = decoder.readObject(ShopHistoryDoList.DECODER);
            } else {
                // Skipping unmatched values keeps the reader positioned on the next member hash.
                decoder.skipAnyObject();
            }
        }
    }

    private ShopDetailDo(Parcel in) {
        // Each readParcelable call must line up with the matching writeParcelable in writeToParcel
        // (deal group, revenue, history, sale), and it casts the result to that field's type.
        dealGroupSaleDoList = (DealGroupSaleDoList) in.readParcelable(new SingleClassLoader(DealGroupSaleDoList.class));
        shopSaleRevenueDoList = (ShopSaleRevenueDoList) in.readParcelable(new SingleClassLoader(ShopSaleRevenueDoList.class));
        shopHistoryDoList = (ShopHistoryDoList) in.readParcelable(new SingleClassLoader(ShopHistoryDoList.class));
        shopSaleDo = (ShopSaleDo) in.readParcelable(new SingleClassLoader(ShopSaleDo.class));
    }

    public ShopDetailDo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable stores the object's class name before its contents, and a null field is
        // written as a null marker that readParcelable returns as null.
        out.writeParcelable(dealGroupSaleDoList, flags);
        out.writeParcelable(shopSaleRevenueDoList, flags);
        out.writeParcelable(shopHistoryDoList, flags);
        out.writeParcelable(shopSaleDo, flags);
    }
}
