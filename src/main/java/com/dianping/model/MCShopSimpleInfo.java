/*
 * Carries one shop's id, name, order status and a selected flag, either decoded from an Unarchiver
 * by member key or copied through a Parcel. MCStartupOrderInfo decodes arrays of these through
 * DECODER and rebuilds them through CREATOR, so both factories must stay in step with the fields
 * here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MCShopSimpleInfo implements Parcelable, Decoding {

    static {
        b.a("007199c1a69e876da59d12c9f10f7feb");
    }

    public static final DecodingFactory<MCShopSimpleInfo> DECODER = new DecodingFactory<MCShopSimpleInfo>() {
        @Override
        public MCShopSimpleInfo[] createArray(int size) {
            return new MCShopSimpleInfo[size];
        }

        @Override
        public MCShopSimpleInfo createInstance(int type) {
            // Type code 11441 is the only accepted code; anything else returns null rather than
            // throwing.
            if (type == 11441) {
                return new MCShopSimpleInfo();
            }
            return null;
        }
    };

    public static final Creator<MCShopSimpleInfo> CREATOR = new Creator<MCShopSimpleInfo>() {
        @Override
        public MCShopSimpleInfo createFromParcel(Parcel source) {
            return new MCShopSimpleInfo(source);
        }

        @Override
        public MCShopSimpleInfo[] newArray(int size) {
            return new MCShopSimpleInfo[size];
        }
    };

    /**
	 * 订单状态码
	 */
    public int shopOrderStatus;

    /**
	 * 是否被选中
	 */
    public boolean selected;

    /**
	 * 店铺名
	 */
    public String shopName;

    /**
	 * 店铺id
	 */
    public int shopId;

    public MCShopSimpleInfo() {
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // Decoding stops at the first non-positive key; absent members keep 0, false or null,
            // and unknown keys are consumed by skipAnyObject so the keys that follow still line
            // up.
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                case 31070:
                    shopId = unarchiver.readInt();
                    break;
                case 7259:
                    selected = unarchiver.readBoolean();
                    break;
                case 11651:
                    shopName = unarchiver.readString();
                    break;
                case 20146:
                    shopOrderStatus = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.shopOrderStatus);
        // selected travels as 1 or 0, and the reading side treats only 1 as true.
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeString(this.shopName);
        dest.writeInt(this.shopId);
    }

    /**
     * Order must mirror writeToParcel exactly: status, selected, name, id. Swapping the two int
     * reads would not fail; it would silently exchange shopOrderStatus and shopId.
     */
    private MCShopSimpleInfo(Parcel src) {
        this.shopOrderStatus = src.readInt();
        this.selected = src.readInt() == 1;
        this.shopName = src.readString();
        this.shopId = src.readInt();
    }
}
