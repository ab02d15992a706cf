/*
 * Describes one consume order: amounts, refund flags and texts, times, a contact number, ids and a
 * nested MopayVoucher. decode reads members by key in any order and hands the voucher to
 * MopayVoucher.DECODER. writeToParcel and the private Parcel constructor copy all twenty-two
 * fields in one fixed sequence. Amounts and times stay strings exactly as received, so this class
 * does no parsing or rounding.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MOPayConsumeOrder implements Parcelable, Decoding {

    static {
        b.a("d2580b783959d7c9b5e650ff65a50b6f");
    }

    public static final DecodingFactory<MOPayConsumeOrder> DECODER = new DecodingFactory<MOPayConsumeOrder>() {
        @Override
        public MOPayConsumeOrder[] createArray(int size) {
            return new MOPayConsumeOrder[size];
        }

        @Override
        public MOPayConsumeOrder createInstance(int type) {
            // Only 60680 yields an instance; other codes return null.
            if (type == 60680) {
                return new MOPayConsumeOrder();
            }
            return null;
        }
    };

    public static final Creator<MOPayConsumeOrder> CREATOR = new Creator<MOPayConsumeOrder>() {
        @Override
        public MOPayConsumeOrder createFromParcel(Parcel source) {
            return new MOPayConsumeOrder(source);
        }

        @Override
        public MOPayConsumeOrder[] newArray(int size) {
            return new MOPayConsumeOrder[size];
        }
    };

    /**
	 * 金额
	 */
    public String merchantAmount;

    /**
	 * 折扣金额
	 */
    public String discountAmount;

    /**
	 * 退款失败提示语
	 */
    public String failRefundTips;

    /**
	 * 退款联系电话
	 */
    public String refundContactMobile;

    /**
	 * 是否可以券退
	 */
    public boolean canVoucherRefund;

    /**
	 * 退款是否需要验证码
	 */
    public boolean isRefundNeedVerify;

    /**
	 * 凭证
	 */
    public MopayVoucher mopayVoucher;

    /**
	 * 是否可以退款
	 */
    public boolean isCanRefund;

    /**
	 * 退款时间
	 */
    public String refundTime;

    /**
	 * 无折扣支付金额
	 */
    public String noDiscountAmount;

    /**
	 * 手机号
	 */
    public String mobileNo;

    /**
	 * 商户id
	 */
    public int shopId;

    /**
	 * 业务类型
	 */
    public int bizType;

    /**
	 * 订单状态
	 */
    public int orderStatus;

    /**
	 * 更新时间
	 */
    public String updateTime;

    /**
	 * 创建时间
	 */
    public String addTime;

    /**
	 * 用户支付金额
	 */
    public String userPayAmount;

    /**
	 * 消费金额
	 */
    public String originAmount;

    /**
	 * 券描述
	 */
    public String couponOfferDesc;

    /**
	 * 券title
	 */
    public String couponOfferTitle;

    /**
     * Undocumented string taken from key 56500 and copied unchanged; it is the second-to-last
     * value in the Parcel layout.
     */
    public String serialNumber;

    /**
	 * 订单id
	 */
    public int orderId;

    public MOPayConsumeOrder() {
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // Stops at the first key that is zero or negative; absent members keep Java defaults,
            // so a flag such as isCanRefund reads false when the stream omits it.
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                case 55947:
                    // Each amount is stored as the raw string read, so formatting such as decimal
                    // places is whatever the stream supplied.
                    merchantAmount = unarchiver.readString();
                    break;
                case 21038:
                    discountAmount = unarchiver.readString();
                    break;
                case 63449:
                    failRefundTips = unarchiver.readString();
                    break;
                case 52845:
                    refundContactMobile = unarchiver.readString();
                    break;
                case 12445:
                    canVoucherRefund = unarchiver.readBoolean();
                    break;
                case 21113:
                    isRefundNeedVerify = unarchiver.readBoolean();
                    break;
                case 47199:
                    // The nested voucher is parsed by MopayVoucher's own factory and decode, so
                    // its members never reach this switch.
                    mopayVoucher = unarchiver.readObject(MopayVoucher.DECODER);
                    break;
                case 45108:
                    isCanRefund = unarchiver.readBoolean();
                    break;
                case 5712:
                    refundTime = unarchiver.readString();
                    break;
                case 16118:
                    noDiscountAmount = unarchiver.readString();
                    break;
                // Keys are shared across classes: 34272 is also mobileNo in MCStartupOrderInfo,
                // and 31070 below is also shopId in MCShopSimpleInfo and MOPayOrderListReq.
                case 34272:
                    mobileNo = unarchiver.readString();
                    break;
                case 31070:
                    shopId = unarchiver.readInt();
                    break;
                case 2986:
                    bizType = unarchiver.readInt();
                    break;
                case 31826:
                    orderStatus = unarchiver.readInt();
                    break;
                case 10872:
                    updateTime = unarchiver.readString();
                    break;
                case 32812:
                    addTime = unarchiver.readString();
                    break;
                case 5014:
                    userPayAmount = unarchiver.readString();
                    break;
                case 39303:
                    originAmount = unarchiver.readString();
                    break;
                case 35932:
                    couponOfferDesc = unarchiver.readString();
                    break;
                case 53602:
                    couponOfferTitle = unarchiver.readString();
                    break;
                case 56500:
                    serialNumber = unarchiver.readString();
                    break;
                case 38828:
                    orderId = unarchiver.readInt();
                    break;
                default:
                    // skipAnyObject consumes the whole unknown value, so the next readMemberHash16
                    // starts at a key.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        // 0 means none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is a contract with the private constructor below; a new field
        // must go in at the same position in both.
        dest.writeString(this.merchantAmount);
        dest.writeString(this.discountAmount);
        dest.writeString(this.failRefundTips);
        dest.writeString(this.refundContactMobile);
        // Booleans travel as ints, true as 1 and false as 0.
        dest.writeInt(this.canVoucherRefund ? 1 : 0);
        dest.writeInt(this.isRefundNeedVerify ? 1 : 0);
        // A null voucher is written as a null marker and reads back as null.
        dest.writeParcelable(this.mopayVoucher, flags);
        dest.writeInt(this.isCanRefund ? 1 : 0);
        dest.writeString(this.refundTime);
        dest.writeString(this.noDiscountAmount);
        dest.writeString(this.mobileNo);
        // shopId, bizType and orderStatus are raw ints with no mapping here; their values pass
        // through unchanged.
        dest.writeInt(this.shopId);
        dest.writeInt(this.bizType);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.updateTime);
        dest.writeString(this.addTime);
        dest.writeString(this.userPayAmount);
        dest.writeString(this.originAmount);
        dest.writeString(this.couponOfferDesc);
        dest.writeString(this.couponOfferTitle);
        dest.writeString(this.serialNumber);
        dest.writeInt(this.orderId);
    }

    /**
     * Mirrors writeToParcel step by step; a missing or extra read shifts every later field, for
     * example dropping the voucher read would make isCanRefund and the rest consume the voucher's
     * bytes.
     */
    private MOPayConsumeOrder(Parcel src) {
        this.merchantAmount = src.readString();
        this.discountAmount = src.readString();
        this.failRefundTips = src.readString();
        this.refundContactMobile = src.readString();
        // Only 1 maps to true; any other int reads as false.
        this.canVoucherRefund = src.readInt() == 1;
        this.isRefundNeedVerify = src.readInt() == 1;
        // The SingleClassLoader is built for MopayVoucher, so the cast matches the type that was
        // written.
        this.mopayVoucher = (MopayVoucher) src.readParcelable(new SingleClassLoader(MopayVoucher.class));
        this.isCanRefund = src.readInt() == 1;
        this.refundTime = src.readString();
        this.noDiscountAmount = src.readString();
        this.mobileNo = src.readString();
        this.shopId = src.readInt();
        this.bizType = src.readInt();
        this.orderStatus = src.readInt();
        this.updateTime = src.readString();
        this.addTime = src.readString();
        this.userPayAmount = src.readString();
        this.originAmount = src.readString();
        this.couponOfferDesc = src.readString();
        this.couponOfferTitle = src.readString();
        this.serialNumber = src.readString();
        this.orderId = src.readInt();
    }
}
