/*
 * Gathers a customer's contact strings, one nested MCOrderInfo and an array of MCShopSimpleInfo
 * entries into a single record. decode walks keyed members and passes the nested parts to their
 * own DECODER factories, so each child parses its own members. The Parcel path writes the nested
 * order as a Parcelable and the shop list as a typed array, then reads them back in the same
 * order. A null nested value comes back as null, because writeParcelable and writeTypedArray both
 * record a null marker.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MCStartupOrderInfo implements Parcelable, Decoding {

    static {
        b.a("2e42f9557610fc6656ffdc81825ed2ce");
    }

    public static final DecodingFactory<MCStartupOrderInfo> DECODER = new DecodingFactory<MCStartupOrderInfo>() {
        @Override
        public MCStartupOrderInfo[] createArray(int size) {
            return new MCStartupOrderInfo[size];
        }

        @Override
        public MCStartupOrderInfo createInstance(int type) {
            if (type == 28286) {
                return new MCStartupOrderInfo();
            }
            return null;
        }
    };

    public static final Creator<MCStartupOrderInfo> CREATOR = new Creator<MCStartupOrderInfo>() {
        @Override
        public MCStartupOrderInfo createFromParcel(Parcel source) {
            return new MCStartupOrderInfo(source);
        }

        @Override
        public MCStartupOrderInfo[] newArray(int size) {
            return new MCStartupOrderInfo[size];
        }
    };

    /**
	 * 客户qq号
	 */
    public String qq;

    /**
	 * 手机号码
	 */
    public String mobileNo;

    /**
	 * 顾客名字
	 */
    public String name;

    /**
	 * 创建订单信息
	 */
    public MCOrderInfo orderInfo;

    /**
	 * 选择的商户列表信息
	 */
    public MCShopSimpleInfo[] shopList;

    public MCStartupOrderInfo() {
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                case 18666:
                    orderInfo = unarchiver.readObject(MCOrderInfo.DECODER);
                    break;
                case 2624:
                    qq = unarchiver.readString();
                    break;
                case 34272:
                    mobileNo = unarchiver.readString();
                    break;
                case 6037:
                    // Each element is created by MCShopSimpleInfo.DECODER, which accepts only type
                    // 11441, and is then decoded by that class.
                    shopList = unarchiver.readArray(MCShopSimpleInfo.DECODER);
                    break;
                case 61071:
                    name = unarchiver.readString();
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
        dest.writeString(this.qq);
        dest.writeString(this.mobileNo);
        dest.writeString(this.name);
        // writeParcelable stores the class name ahead of the contents, which is why the reading
        // side passes a class loader.
        dest.writeParcelable(this.orderInfo, flags);
        dest.writeTypedArray(this.shopList, flags);
    }

    private MCStartupOrderInfo(Parcel src) {
        this.qq = src.readString();
        this.mobileNo = src.readString();
        this.name = src.readString();
        // The cast matches because the loader is built for MCOrderInfo; a null written above reads
        // back as null.
        this.orderInfo = (MCOrderInfo) src.readParcelable(new SingleClassLoader(MCOrderInfo.class));
        // MCShopSimpleInfo.CREATOR rebuilds each element, and a null array comes back as null.
        this.shopList = src.createTypedArray(MCShopSimpleInfo.CREATOR);
    }
}
