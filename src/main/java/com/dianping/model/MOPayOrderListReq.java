/*
 * Bundles six query values: a plan id, a shop id, a page group type, two account strings and an
 * isOld int. They can be decoded from keyed Unarchiver members or passed through a Parcel. On the
 * Parcel path, writeToParcel and the private constructor share one fixed field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MOPayOrderListReq implements Parcelable, Decoding {

    static {
        b.a("d813ccb05fa670df202551f1d0f23e89");
    }

    public static final DecodingFactory<MOPayOrderListReq> DECODER = new DecodingFactory<MOPayOrderListReq>() {
        @Override
        public MOPayOrderListReq[] createArray(int size) {
            return new MOPayOrderListReq[size];
        }

        @Override
        public MOPayOrderListReq createInstance(int type) {
            // Returns an instance only for type 61676, otherwise null.
            if (type == 61676) {
                return new MOPayOrderListReq();
            }
            return null;
        }
    };

    public static final Creator<MOPayOrderListReq> CREATOR = new Creator<MOPayOrderListReq>() {
        @Override
        public MOPayOrderListReq createFromParcel(Parcel source) {
            return new MOPayOrderListReq(source);
        }

        @Override
        public MOPayOrderListReq[] newArray(int size) {
            return new MOPayOrderListReq[size];
        }
    };

    /**
	 * 小票id
	 */
    public int payPlanId;

    public String accountId;

    /**
     * isOld is an int, not a boolean, and both paths copy the raw number, so values other than 0
     * and 1 come through unchanged.
     */
    public int isOld;

    /**
	 * 商户id
	 */
    public int shopId;

    /**
	 * 查询类型
	 */
    public int pageGroupType;

    /**
     * Kept as an unparsed string; no date or time handling happens here.
     */
    public String accountTimeStr;

    public MOPayOrderListReq() {
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) {
                // A non-positive key ends decoding; missing members keep 0 or null.
                break;
            }
            switch (hash16) {
                case 19942:
                    payPlanId = unarchiver.readInt();
                    break;
                case 54915:
                    accountId = unarchiver.readString();
                    break;
                case 13383:
                    isOld = unarchiver.readInt();
                    break;
                // 31070 is the same key used for shopId in MCShopSimpleInfo and MOPayConsumeOrder.
                case 31070:
                    shopId = unarchiver.readInt();
                    break;
                case 56103:
                    pageGroupType = unarchiver.readInt();
                    break;
                case 49559:
                    accountTimeStr = unarchiver.readString();
                    break;
                default:
                    // Unmatched members are skipped in full, so later keys still decode.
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
        dest.writeInt(this.payPlanId);
        dest.writeString(this.accountId);
        dest.writeInt(this.isOld);
        dest.writeInt(this.shopId);
        dest.writeInt(this.pageGroupType);
        dest.writeString(this.accountTimeStr);
    }

    /**
     * Reads int, string, int, int, int, string, matching writeToParcel; a field added on only one
     * side would shift every value after it.
     */
    private MOPayOrderListReq(Parcel src) {
        this.payPlanId = src.readInt();
        this.accountId = src.readString();
        this.isOld = src.readInt();
        this.shopId = src.readInt();
        this.pageGroupType = src.readInt();
        this.accountTimeStr = src.readString();
    }
}
