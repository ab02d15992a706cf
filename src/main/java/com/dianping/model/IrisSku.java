/*
 * Describes one SKU with two int ids and two strings, decoded from an archive by key or carried
 * across an Android Parcel. decode can assign the four fields in whatever order the stream gives,
 * but the parcel path is positional. writeToParcel emits serviceType, price, artisanId and skuId,
 * and the private constructor reads them back in exactly that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisSku implements Parcelable, Decoding {

    static {
        b.a("c35e9f4a7b62ead5e30d8d2c9f74fb3e");
    }

    public static final DecodingFactory<IrisSku> DECODER = new DecodingFactory<IrisSku>() {
        @Override
        public IrisSku[] createArray(int size) {
            return new IrisSku[size];
        }

        @Override
        public IrisSku createInstance(int type) {
            // Type tag 21958 is the only one that produces an IrisSku; others yield null.
            if (type == 21958) {
                return new IrisSku();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<IrisSku> CREATOR = new Parcelable.Creator<IrisSku>() {
        @Override
        public IrisSku createFromParcel(Parcel parcel) {
            return new IrisSku(parcel);
        }

        @Override
        public IrisSku[] newArray(int size) {
            return new IrisSku[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Each recognized key calls the read its field needs: readInt for 1596 and 46077,
        // readString for 50613 and 65302. price therefore arrives as a string rather than a number
        // and stays in whatever text form the stream holds.
        for (int key = unarchiver.readMemberHash16(); key > 0; key = unarchiver.readMemberHash16()) {
            switch(key) {
            case 1596:
                this.skuId = unarchiver.readInt();
                break;
            case 46077:
                this.artisanId = unarchiver.readInt();
                break;
            case 50613:
                this.price = unarchiver.readString();
                break;
            case 65302:
                this.serviceType = unarchiver.readString();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.serviceType);
        parcel.writeString(this.price);
        parcel.writeInt(this.artisanId);
        parcel.writeInt(this.skuId);
    }

    public IrisSku() {
    }

    /**
     * Reading in a different order would still succeed for the two strings or the two ints but
     * would swap their values. For example, reading skuId before artisanId would exchange the two
     * ids.
     */
    private IrisSku(Parcel parcel) {
        this.serviceType = parcel.readString();
        this.price = parcel.readString();
        this.artisanId = parcel.readInt();
        this.skuId = parcel.readInt();
    }

    /**
     * 服务名称
     * 
     * <p>
     * Type: String
     */
    public String serviceType;
    /**
     * sku价格
     * 
     * <p>
     * Type: String
     */
    public String price;
    /**
     * 服务商家id
     * 
     * <p>
     * Type: int
     */
    public int artisanId;
    /**
     * sku服务id
     * 
     * <p>
     * Type: int
     */
    public int skuId;
}
