/*
 * Wraps an array of IrisSku so a whole SKU list can be decoded from an archive or passed through
 * an Android Parcel. Each element is built by IrisSku's own DECODER or CREATOR, so the element
 * layout is defined there and this class handles only the array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisSkuListDo implements Parcelable, Decoding {

    static {
        b.a("2b0d1dfa90c66de2c996bcae3d81b98c");
    }

    public static final DecodingFactory<IrisSkuListDo> DECODER = new DecodingFactory<IrisSkuListDo>() {
        @Override
        public IrisSkuListDo[] createArray(int size) {
            return new IrisSkuListDo[size];
        }

        @Override
        public IrisSkuListDo createInstance(int type) {
            if (type == 6955) {
                return new IrisSkuListDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<IrisSkuListDo> CREATOR = new Parcelable.Creator<IrisSkuListDo>() {
        @Override
        public IrisSkuListDo createFromParcel(Parcel parcel) {
            return new IrisSkuListDo(parcel);
        }

        @Override
        public IrisSkuListDo[] newArray(int size) {
            return new IrisSkuListDo[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Key 9370 reads the array through IrisSku.DECODER; IrisRegionList uses the same key for
        // its list. Every other key is passed to skipAnyObject.
        for (int key = unarchiver.readMemberHash16(); key > 0; key = unarchiver.readMemberHash16()) {
            switch(key) {
            case 9370:
                this.list = unarchiver.readArray(IrisSku.DECODER);
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedArray writes -1 for a null list, and createTypedArray in the private constructor
     * returns null for it. A null list therefore comes back from the round trip as null, not as an
     * empty array.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedArray(this.list, flags);
    }

    public IrisSkuListDo() {
    }

    private IrisSkuListDo(Parcel parcel) {
        this.list = parcel.createTypedArray(IrisSku.CREATOR);
    }

    /**
     * sku列表
     * 
     * <p>
     * Type: IrisSku[]
     */
    public IrisSku[] list;
}
